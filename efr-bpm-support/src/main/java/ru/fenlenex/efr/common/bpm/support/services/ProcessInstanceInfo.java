/*
 * Builds a snapshot of a running process instance: whether it is active, which user task to show,
 * and a set of execution states. The constructor takes the engine services it needs and runs init
 * once. init first walks the local process tree (the instance and its called subprocesses) for
 * async jobs and an active user task. Only if no user task was assigned does it walk executions
 * waiting on the subprocess-finished signal and query the remote subprocesses behind them. Both
 * walks share userTask and executionState, and the first user task found is kept.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.camunda.bpm.engine.ManagementService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.runtime.ActivityInstance;
import org.camunda.bpm.engine.runtime.Execution;
import org.camunda.bpm.engine.runtime.Job;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.runtime.TransitionInstance;
import org.camunda.bpm.engine.task.Task;

import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.Constants;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.engine.RemoteSubprocessSupport;
import ru.fenlenex.efr.common.bpm.support.engine.SubprocessInfo;
import ru.fenlenex.efr.common.bpm.support.model.ExecutionState;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;

class ProcessInstanceInfo extends ProcessInfoBase {

    private static final Logger LOGGER = Logger.getLogger(ProcessInstanceInfo.class);

    private final ProcessInstance processInstance;

    private final RuntimeService runtimeService;

    private final TaskService taskService;

    private final RemoteSubprocessSupport remoteSubprocessSupport;

    private final ManagementService managementService;

    /**
     * Set at most once during init. Stays null when the process has ended, when no task is found
     * anywhere, or when local tasks are found but the current principal is not the owner and no
     * remote task turns up.
     */
    private ActivityIdentification userTask;

    /**
     * Collects states from both the local and the remote walk. Repeated states collapse because it
     * is a set, e.g. two async jobs add WAITING_ASYNC only once.
     */
    private final Set<ExecutionState> executionState;

    private final PrincipalDataSource principalDataSource;

    ProcessInstanceInfo(ProcessInstance processInstance, ProcessEngineConfigurationImpl processEngineConfiguration, String serviceName, RemoteSubprocessSupport remoteSubprocessSupport, PrincipalDataSource principalDataSource) {
        super(processInstance.getId(), serviceName, processEngineConfiguration.getHistoryService());
        this.remoteSubprocessSupport = remoteSubprocessSupport;
        this.processInstance = processInstance;
        this.principalDataSource = principalDataSource;
        runtimeService = processEngineConfiguration.getRuntimeService();
        taskService = processEngineConfiguration.getTaskService();
        managementService = processEngineConfiguration.getManagementService();
        executionState = new HashSet<>();
        // init must run last because it uses processInstance and every service assigned above. All
        // engine and remote querying happens here, once, so the getters only return what was
        // gathered.
        init();
    }

    @Override
    public boolean isActive() {
        return !processInstance.isEnded();
    }

    @Override
    public ActivityIdentification getUserTask() {
        return userTask;
    }

    @Override
    public Set<ExecutionState> getExecutionState() {
        // Returns null rather than an empty set, so an ended process, or one with nothing waiting,
        // reports null.
        return executionState.isEmpty() ? null : executionState;
    }

    private void init() {

        // An ended process triggers no queries: userTask stays null and getExecutionState returns
        // null.
        if (!isActive()) {
            return;
        }

        processLocal(getId());

        // The remote walk is skipped only when the local walk produced a task visible to the
        // owner.
        if (nonNull(userTask)) {
            return;
        }

        processRemote(getId());
    }

    private void processLocal(String processId) {

        ActivityInstance activityInstance = runtimeService.getActivityInstance(processId);

        // A null activity tree for this id ends the walk for this branch, including its
        // subprocesses.
        if (isNull(activityInstance)) {
            return;
        }

        // Only direct transition children of the root activity instance are inspected. Each one
        // with a job adds FAILED_JOB when retries have reached 0, otherwise WAITING_ASYNC.
        for (TransitionInstance childTransitionInstance : activityInstance.getChildTransitionInstances()) {

            Job job = getJob(childTransitionInstance);

            if (nonNull(job)) {
                executionState.add(jobFailed(job) ? ExecutionState.FAILED_JOB : ExecutionState.WAITING_ASYNC);
            }
        }

        // At most one active task per process instance is considered, because the query fetches a
        // single-row page.
        Task task = getProcessActiveUserTask(processId);

        // The isNull check keeps the first task found across the whole recursion.
        if (nonNull(task) && isNull(userTask)) {

            // на клиенте показываем только для владельца процесса
            if (checkOwner()) {
                // The USER_TASK state is still added below for non-owners, so the state can report
                // a task while userTask stays null.
                userTask = new TaskInstanceInfo(task, getServiceName(), this);
            }

            executionState.add(ExecutionState.USER_TASK);
        }

        // The walk descends depth-first into call-activity subprocesses, found by their super
        // instance id, until some level assigns userTask.
        if (nonNull(userTask)) {
            return;
        }

        for (ProcessInstance subprocess : getLocalSubprocesses(processId)) {
            processLocal(subprocess.getId());
        }
    }

    private boolean checkOwner() {
        PrincipalInfo ownerInfo = getOwnerInfo();
        // Returns false when no owner info exists. Otherwise it compares the owner's personnel
        // number with the current principal's.
        return ownerInfo != null && ownerInfo.getPersonnelNumber().equals(principalDataSource.getPrincipalData().getPersonnelNumber());
    }

    private Job getJob(TransitionInstance transitionInstance) {
        // Matches the job on both the execution and the activity of the transition. singleResult
        // returns null when none matches.
        return managementService
                .createJobQuery()
                .executionId(transitionInstance.getExecutionId())
                .activityId(transitionInstance.getActivityId())
                .singleResult();
    }

    private static boolean jobFailed(Job jobEntity) {
        // A retry count of 0 means the engine has no retries left for the job, so the job counts
        // as failed.
        return jobEntity.getRetries() == 0;
    }

    private List<ProcessInstance> getLocalSubprocesses(String instanceId) {
        return runtimeService
                .createProcessInstanceQuery()
                .superProcessInstanceId(instanceId)
                .list();
    }

    private Task getProcessActiveUserTask(String instanceId) {
        List<Task> tasks = taskService
                .createTaskQuery()
                .processInstanceId(instanceId)
                .active()
                .listPage(0, 1);
        if (tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0);
    }

    private void processRemote(String processId) {

        // все дочерние подпроцессы (могут лежать в master engine, так и в других)
        // берем все executions с возможными эвентами подпроцесса
        List<Execution> executions = runtimeService
                .createExecutionQuery()
                .processInstanceId(processId)
                .signalEventSubscriptionName(Constants.SUBPROCESS_FINISHED_EVENT_NAME)
                .list();

        for (Execution execution : executions) {
            processSubprocess(execution);
        }

        //распространяем remote на локальные подпроцессы тоже
        for (ProcessInstance subprocess : getLocalSubprocesses(processId)) {
            // Unlike processLocal, this recursion does not stop once userTask is set. It still
            // gathers states, and processSubprocess will not overwrite the task.
            processRemote(subprocess.getId());
        }
    }

    private void processSubprocess(Execution execution) {

        try {

            ActivityIdentification subprocessInfo = (ActivityIdentification) runtimeService
                    .getVariableLocal(execution.getId(), ProcessVariablesAdapter.SUBPROCESS_INFO_KEY);

            // An execution without the stored subprocess identity is counted as WAITING_ASYNC and
            // not queried.
            if (isNull(subprocessInfo)) {
                executionState.add(ExecutionState.WAITING_ASYNC);
                return;
            }

            // This is a blocking remote call that can throw, including on timeout. Any failure
            // lands in the catch below.
            SubprocessInfo processInfo = remoteSubprocessSupport.getSubprocessInfo(subprocessInfo);

            if (nonNull(processInfo.getUserTask()) && isNull(userTask)) {
                // A remote task is taken only if neither the local walk nor an earlier remote
                // subprocess supplied one.
                userTask = processInfo.getUserTask();
            }

            if (nonNull(processInfo.getExecutionState())) {
                executionState.addAll(processInfo.getExecutionState());
            }

        } catch (Exception e) {
            // Any failure is logged and counted as WAITING_ASYNC, so a failed remote lookup never
            // aborts construction.
            LOGGER.warn("Ошибка получения информации об удаленном подпроцессе", e);
            executionState.add(ExecutionState.WAITING_ASYNC);
        }
    }
}

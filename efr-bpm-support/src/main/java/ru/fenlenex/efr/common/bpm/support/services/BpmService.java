/*
 * Front door to the process engine for starting processes and subprocesses, finding processes and
 * tasks, and reporting that a subprocess has finished. Definitions are resolved through
 * BpmDefinitionsService, and engine objects are wrapped through ActivityInfoFactory. Lookups try
 * the runtime service first and fall back to the history service, so finished instances and tasks
 * are still found. A subprocess is never started directly: a wrapper definition is started
 * instead, carrying the real key in a variable. That wrapper later waits for the
 * subprocess-finished signal, which subprocessCompleted and subprocessFailed deliver.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.runtime.Execution;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.Task;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.Constants;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.common.bpm.support.exceptions.ExecutionNotFoundException;
import ru.fenlenex.efr.common.bpm.support.exceptions.ProcessInstanceNotFoundException;
import ru.fenlenex.efr.common.bpm.support.exceptions.TaskNotFoundException;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;

@Service
public class BpmService {

    private static final Logger LOGGER = Logger.getLogger(BpmService.class);

    private final RuntimeService runtimeService;
    private final TaskService taskService;
    private final HistoryService historyService;
    private final ActivityInfoFactory activityInfoFactory;
    private final BpmDefinitionsService bpmDefinitionsService;

    public BpmService(ProcessEngineConfigurationImpl processEngineConfiguration,
                      ActivityInfoFactory activityInfoFactory,
                      BpmDefinitionsService bpmDefinitionsService) {
        runtimeService = processEngineConfiguration.getRuntimeService();
        taskService = processEngineConfiguration.getTaskService();
        historyService = processEngineConfiguration.getHistoryService();
        this.activityInfoFactory = activityInfoFactory;
        this.bpmDefinitionsService = bpmDefinitionsService;
    }

    public ProcessInfo startProcess(String processDefinitionKey) {
        ProcessDefinition processDefinition = bpmDefinitionsService.getProcessDefinition(
                processDefinitionKey);
        // START_PROCESS_MODE is set local to the new instance, which lets later code tell a plain
        // start apart from a subprocess start.
        ProcessInstance processInstance = runtimeService
                .createProcessInstanceById(processDefinition.getId())
                .setVariableLocal(ProcessVariablesAdapter.START_PROCESS_MODE, StartProcessMode.DIRECT_PROCESS)
                .execute();

        return activityInfoFactory.create(processInstance);
    }

    /**
     * Starts the fixed wrapper definition rather than the requested subprocess. The requested key,
     * parent and super identifications, the parent execution id and the principals are passed
     * along as variables for the wrapper to use.
     */
    public ProcessInfo startSubprocess(String subprocessDefinitionKey,
                                       ActivityIdentification parentProcess,
                                       ActivityIdentification superProcess,
                                       String executionId,
                                       Map<String, Object> variables,
                                       Subject subject,
                                       PrincipalInfo initiator,
                                       PrincipalInfo owner) {
        // Resolving the subprocess definition first makes an unknown key fail with
        // ProcessDefinitionNotFoundException before anything starts. Only its key is used
        // afterwards.
        ProcessDefinition processDefinition = bpmDefinitionsService.getProcessDefinition(subprocessDefinitionKey);
        ProcessDefinition wrapperProcessDefinition = bpmDefinitionsService.getProcessDefinition(
                Constants.REMOTE_SUBPROCESS_WRAPPER_PROCESS_DEFINITION_KEY);

        ProcessInstance processInstance = runtimeService.createProcessInstanceById(wrapperProcessDefinition.getId())
                .setVariableLocal(ProcessVariablesAdapter.START_PROCESS_MODE, StartProcessMode.DIRECT_SUBPROCESS)
                .setVariables(variables)
                .setVariable(ProcessVariablesAdapter.PARENT_PROCESS_INFO_KEY, parentProcess)
                .setVariable(ProcessVariablesAdapter.SUPER_PROCESS_INFO_KEY, superProcess)
                .setVariable(ProcessVariablesAdapter.PARENT_EXECUTION_ID, executionId)
                .setVariable(ProcessVariablesAdapter.CALLED_SUBPROCESS_DEFINITION_KEY, processDefinition.getKey())
                .setVariable(ProcessVariablesAdapter.SUBJECT_KEY, subject)
                .setVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY, initiator)
                .setVariable(ProcessVariablesAdapter.OWNER_INFO_KEY, owner)
                .setVariable(ProcessVariablesAdapter.OFFICE_INFO_KEY, initiator.getOffice())
                .setVariable(ProcessVariablesAdapter.BRANCH_INFO_KEY, initiator.getBranch())
                .execute();

        return activityInfoFactory.create(processInstance);
    }

    public List<UserTaskInfo> findActiveTaskInfoListByOffice(String number) {
        return findActiveTaskInfoList(ProcessVariablesAdapter.OFFICE_INFO_KEY, number);
    }

    public List<UserTaskInfo> findActiveTaskInfoListByBranch(String number) {
        return findActiveTaskInfoList(ProcessVariablesAdapter.BRANCH_INFO_KEY, number);
    }

    /**
     * officeType is the process variable name to match: OFFICE_INFO_KEY or BRANCH_INFO_KEY.
     * active() drops tasks that are suspended.
     */
    private List<UserTaskInfo> findActiveTaskInfoList(String officeType, String number) {
        List<Task> tasks = taskService.createTaskQuery()
                .processVariableValueEquals(officeType, number)
                .active()
                .list();
        return createUserTasksInfoList(tasks);
    }

    private List<UserTaskInfo> createUserTasksInfoList(List<Task> tasks) {
        // An empty or null query result gives an empty list rather than null.
        if (CollectionUtils.isEmpty(tasks)) {
            return Collections.emptyList();
        }
        return tasks.stream()
                .map(activityInfoFactory::create)
                .collect(Collectors.toList());
    }

    public ProcessInfo findProcess(String processId) {
        // A running instance is checked first, so it gets the live view. Only when no running
        // instance matches is history searched, and only when both miss is
        // ProcessInstanceNotFoundException thrown.
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery()
                .processInstanceId(processId)
                .singleResult();
        if (processInstance != null) {
            return activityInfoFactory.create(processInstance);
        }
        HistoricProcessInstance historicProcessInstance = historyService
                .createHistoricProcessInstanceQuery()
                .processInstanceId(processId)
                .singleResult();
        if (historicProcessInstance == null) {
            throw new ProcessInstanceNotFoundException(processId);
        }
        return activityInfoFactory.create(historicProcessInstance);
    }

    public UserTaskInfo findTask(String taskId) {
        // initializeFormKeys loads the form key onto the task. Because of active(), a suspended
        // task is not matched here and is then searched in history.
        Task task = taskService.createTaskQuery()
                .taskId(taskId)
                .initializeFormKeys()
                .active()
                .singleResult();
        if (task != null) {
            return activityInfoFactory.create(task);
        }
        HistoricTaskInstance historicTaskInstance = historyService
                .createHistoricTaskInstanceQuery()
                .taskId(taskId)
                .singleResult();
        if (historicTaskInstance == null) {
            throw new TaskNotFoundException(taskId);
        }
        return activityInfoFactory.create(historicTaskInstance);
    }

    public void takeTask(UserTaskInfo task, PrincipalInfo principalInfo) {
        // The owner is stored as a variable on the task's process instance, using the process id
        // as the execution id. It is not a Camunda task assignee.
        runtimeService.setVariable(task.getProcessId(), ProcessVariablesAdapter.OWNER_INFO_KEY, principalInfo);
    }

    public void completeTask(UserTaskInfo taskInfo) {
        taskService.complete(taskInfo.getId());
    }

    public void subprocessCompleted(String executionId, Map<String, Object> processVariables) {
        // On success the payload carries the subprocess variables; on failure it carries only the
        // error code. Both go through the same signal.
        signalExecution(executionId, new FinishSubprocessResult(processVariables));
    }

    public void subprocessFailed(String executionId, String errorCode) {
        signalExecution(executionId, new FinishSubprocessResult(errorCode));
    }

    private void signalExecution(String executionId, FinishSubprocessResult payload) {
        // The query matches only an execution that is subscribed to the subprocess-finished
        // signal. An id that is unknown, or that is not waiting at that signal, gives
        // ExecutionNotFoundException.
        Execution execution = runtimeService
                .createExecutionQuery()
                .executionId(executionId)
                .signalEventSubscriptionName(Constants.SUBPROCESS_FINISHED_EVENT_NAME)
                .singleResult();
        if (execution == null) {
            throw new ExecutionNotFoundException(executionId);
        }
        // A ProcessEngineException is logged and the signal is sent once more. If the second
        // attempt fails, its exception reaches the caller. The null argument means no process
        // variables are set alongside the payload.
        try {
            runtimeService.signal(execution.getId(), Constants.SUBPROCESS_FINISHED_EVENT_NAME, payload, null);
        } catch (ProcessEngineException e) {
            LOGGER.warn("Ошибка при обработке сигнала завершения подпроцесса для execution " +
                    execution.getId() + ". Повторяем  попытку.", e);
            runtimeService.signal(execution.getId(), Constants.SUBPROCESS_FINISHED_EVENT_NAME, payload, null);
        }
    }
}

/*
 * Wraps an engine Task as UserTaskInfo, exposing its ids, dates and definition key together with a
 * ProcessInfo. The first constructor is given the ProcessInfo, as ProcessInstanceInfo does with
 * itself, and leaves the execution-local variables empty. The second loads the task's execution
 * and its local variables from the runtime service, then builds a ProcessInstanceInfoSubsidiary
 * that points back at this task. The permission and initiator flags are read from those local
 * variables.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.runtime.Execution;
import org.camunda.bpm.engine.task.Task;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;

public class TaskInstanceInfo implements UserTaskInfo {

    private final Task task;
    private final String serviceName;
    private final ProcessInfo processInfo;
    private final Map<String, Object> executionVariablesLocal;

    TaskInstanceInfo(Task task, String serviceName, ProcessInfo processInfo) {
        this.task = task;
        this.serviceName = serviceName;
        this.processInfo = processInfo;
        this.executionVariablesLocal = new HashMap<>();
    }

    TaskInstanceInfo(Task task, String serviceName, ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.task = task;
        this.serviceName = serviceName;
        // The execution is looked up by the task's execution id, and its local variables are read
        // in a second call. Both happen once, at construction.
        Execution execution = processEngineConfiguration
                .getRuntimeService()
                .createExecutionQuery()
                .executionId(task.getExecutionId())
                .singleResult();
        this.executionVariablesLocal = processEngineConfiguration.getRuntimeService().getVariablesLocal(execution.getId());
        // The other fields are assigned before this, and the subsidiary only stores the reference,
        // so passing this from inside the constructor hands over an object whose fields are
        // already set.
        this.processInfo = new ProcessInstanceInfoSubsidiary(task.getProcessInstanceId(), serviceName, processEngineConfiguration.getHistoryService(), this);
    }

    @Override
    public String getProcessId() {
        return task.getProcessInstanceId();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public ProcessInfo getProcessInfo() {
        return processInfo;
    }

    @Override
    public String getId() {
        return task.getId();
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getDefinitionKey() {
        return task.getTaskDefinitionKey();
    }

    @Override
    public boolean getForbiddenExecuteForInitiatorProcess() {
        // False when the variable is absent, which is always the case with the first constructor.
        return Boolean.TRUE.equals(executionVariablesLocal.get(ProcessVariablesAdapter.FORBIDDEN_FOR_INITIATOR_INFO_KEY));
    }

    @Override
    public String getPermissionForElement() {
        // Null when the variable is absent, which is always the case with the first constructor.
        return (String) executionVariablesLocal.get(ProcessVariablesAdapter.PERMISSION_INFO_KEY);
    }

    @Override
    public Date getCreateDate() {
        return task.getCreateTime();
    }

    @Override
    public Date getDueDate() {
        return task.getDueDate();
    }
}

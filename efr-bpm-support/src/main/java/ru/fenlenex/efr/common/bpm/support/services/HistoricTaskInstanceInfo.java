/*
 * UserTaskInfo view over a HistoricTaskInstance, used when a task is no longer active. Ids, dates
 * and the definition key are read straight from the historic record. It is always reported as
 * inactive, and it carries no process view, no permission element and no ban on the initiator
 * executing it.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Date;

import org.camunda.bpm.engine.history.HistoricTaskInstance;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;

class HistoricTaskInstanceInfo implements UserTaskInfo {

    private final HistoricTaskInstance historicTaskInstance;
    private String serviceName;

    HistoricTaskInstanceInfo(HistoricTaskInstance historicTaskInstance, String serviceName) {
        this.historicTaskInstance = historicTaskInstance;
        this.serviceName = serviceName;
    }

    @Override
    public String getProcessId() {
        return historicTaskInstance.getProcessInstanceId();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public ProcessInfo getProcessInfo() {
        // The historic task view carries no process view, so callers needing process data must
        // look the process up by getProcessId.
        return null;
    }

    @Override
    public boolean getForbiddenExecuteForInitiatorProcess() {
        return false;
    }

    @Override
    public String getPermissionForElement() {
        return null;
    }

    @Override
    public Date getCreateDate() {
        // The creation date is taken from the historic start time.
        return historicTaskInstance.getStartTime();
    }

    @Override
    public Date getDueDate() {
        return historicTaskInstance.getDueDate();
    }

    @Override
    public String getId() {
        return historicTaskInstance.getId();
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getDefinitionKey() {
        return historicTaskInstance.getTaskDefinitionKey();
    }
}

/*
 * Process info built around one already-known user task, with no engine queries. It always reports
 * active, returns the given task as its user task, and reports USER_TASK as its only state.
 * TaskInstanceInfo's second constructor creates it and passes itself as that task.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Collections;
import java.util.Set;

import org.camunda.bpm.engine.HistoryService;

import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.model.ExecutionState;

class ProcessInstanceInfoSubsidiary extends ProcessInfoBase {

    private ActivityIdentification activityIdentification;

    /**
     * One immutable single-element set, shared by every instance and returned as is, so callers
     * cannot add states to it.
     */
    private static Set<ExecutionState> executionStateSet = Collections.singleton(ExecutionState.USER_TASK);

    ProcessInstanceInfoSubsidiary(String id, String serviceName, HistoryService historyService, ActivityIdentification activityIdentification) {
        super(id, serviceName, historyService);
        this.activityIdentification = activityIdentification;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public ActivityIdentification getUserTask() {
        return activityIdentification;
    }

    @Override
    public Set<ExecutionState> getExecutionState() {
        return executionStateSet;
    }
}

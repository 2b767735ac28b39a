package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Collections;
import java.util.Set;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;

import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.model.ExecutionState;

/**
 * Read-only view of a finished process instance. Its variables come from history through the base
 * class. It is always reported as inactive, so the owner from the base class is always null here.
 * It has no current user task and an empty execution state.
 */
class HistoricProcessInstanceInfo extends ProcessInfoBase {
    HistoricProcessInstanceInfo(HistoricProcessInstance historicProcessInstance,
                                HistoryService historyService, String serviceName) {
        super(historicProcessInstance.getId(), serviceName, historyService);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public ActivityIdentification getUserTask() {
        return null;
    }

    @Override
    public Set<ExecutionState> getExecutionState() {
        return Collections.emptySet();
    }
}

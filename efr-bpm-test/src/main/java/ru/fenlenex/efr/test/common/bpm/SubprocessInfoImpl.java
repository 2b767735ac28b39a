/*
 * Snapshot of a ProcessInfo, taken by copying six values once in the constructor; later changes in
 * the engine do not show up here.
 */
package ru.fenlenex.efr.test.common.bpm;

import java.util.Set;

import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.SubprocessInfo;
import ru.fenlenex.efr.common.bpm.support.model.ExecutionState;

class SubprocessInfoImpl implements SubprocessInfo {

     private final ActivityIdentification userTask;
     private final boolean isActive;
     private final Set<ExecutionState> executionState;
     private final String id;
     private final String serviceName;
     private final String definitionKey;

    /**
     * Reads each getter once; a null process throws NullPointerException, and the execution-state
     * set is kept as returned, without a copy of its own.
     */
    SubprocessInfoImpl(
        ProcessInfo process
    ) {
        this.userTask = process.getUserTask();
        this.isActive = process.isActive();
        this.executionState = process.getExecutionState();
        this.id = process.getId();
        this.serviceName = process.getServiceName();
        this.definitionKey = process.getDefinitionKey();
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public ActivityIdentification getUserTask() {
        return userTask;
    }

    @Override
    public Set<ExecutionState> getExecutionState() {
        return executionState;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getDefinitionKey() {
        return definitionKey;
    }
}

/*
 * Presents a ProcessRepresentation received from a remote service as SubprocessInfo. Each method
 * delegates to the wrapped object on every call, and isActive inverts isFinished.
 * TransportRemoteSubprocessSupport returns it to ProcessInstanceInfo, which reads the user task
 * and states from it.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Set;

import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.SubprocessInfo;
import ru.fenlenex.efr.common.bpm.support.model.ExecutionState;
import ru.fenlenex.efr.common.bpm.support.model.ProcessRepresentation;

class ProcessRepresentationSubprocessInfoAdapter implements SubprocessInfo {

    private final ProcessRepresentation processRepresentation;

    ProcessRepresentationSubprocessInfoAdapter(ProcessRepresentation processRepresentation) {
        // The response body is stored as given, with no null check.
        this.processRepresentation = processRepresentation;
    }

    @Override
    public boolean isActive() {
        return !processRepresentation.isFinished();
    }

    @Override
    public ActivityIdentification getUserTask() {
        return processRepresentation.getActiveUserTask();
    }

    @Override
    public Set<ExecutionState> getExecutionState() {
        // May be null. ProcessInstanceInfo checks for null before merging these states into its
        // own set.
        return processRepresentation.getExecutionState();
    }

    @Override
    public String getId() {
        return processRepresentation.getId();
    }

    @Override
    public String getServiceName() {
        return processRepresentation.getServiceName();
    }

    @Override
    public String getDefinitionKey() {
        return processRepresentation.getDefinitionKey();
    }
}

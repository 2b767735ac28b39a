/*
 * Data holder describing a process instance: beyond the ActivityInfo fields it carries a
 * completion flag, a set of execution states, the active user task, variables, a subject, the
 * super process and owner info. It has only plain getters and setters, with no checks and no
 * copying, so the stored map and set are the very objects passed to the setters.
 */
package ru.fenlenex.efr.common.bpm.support.model;

import java.util.Map;
import java.util.Set;

import ru.fenlenex.efr.common.bpm.support.Subject;

public class ProcessRepresentation extends ActivityInfo {

    private boolean isFinished;
    /**
     * A set rather than one value, so one process can report several states together; it stays
     * null until set.
     */
    private Set<ExecutionState> executionState;
    private ActivityInfo activeUserTask;
    private Map<String, Object> variables;
    private Subject subject;
    private ActivityInfo superProcess;
    private PrincipalInfo ownerInfo;

    public ActivityInfo getSuperProcess() {
        return superProcess;
    }

    public void setSuperProcess(ActivityInfo superProcess) {
        this.superProcess = superProcess;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public ActivityInfo getActiveUserTask() {
        return activeUserTask;
    }

    public void setActiveUserTask(ActivityInfo activeUserTask) {
        this.activeUserTask = activeUserTask;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public Set<ExecutionState> getExecutionState() {
        return executionState;
    }

    public void setExecutionState(Set<ExecutionState> executionState) {
        this.executionState = executionState;
    }

    public PrincipalInfo getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(PrincipalInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }
}

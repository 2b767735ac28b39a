/*
 * Request data for starting a subprocess: the super and parent processes it belongs to, the
 * execution ID it is tied to, initial variables, a subject, and the initiator and owner
 * principals. The no-argument constructor leaves every field null for later setters, while the
 * full constructor sets all seven; nothing is validated or copied, so any field may be null.
 */
package ru.fenlenex.efr.common.bpm.support.model;

import java.util.Map;

import ru.fenlenex.efr.common.bpm.support.Subject;

public class StartSubprocessRq {


    private Map<String, Object> variables;
    private Subject subject;
    private String executionId;
    private ActivityInfo superProcess;
    private ActivityInfo parentProcess;
    /**
     * Initiator and owner are stored independently, so one request may name different principals
     * for them.
     */
    private PrincipalInfo initiator;
    private PrincipalInfo owner;

    public StartSubprocessRq() {
    }

    /**
     * Argument order differs from field order; both ActivityInfo and both PrincipalInfo arguments
     * share a type, so swapping either pair still compiles.
     */
    public StartSubprocessRq(ActivityInfo superProcess,
                             ActivityInfo parentProcess,
                             String executionId,
                             Map<String, Object> variables,
                             Subject subject,
                             PrincipalInfo initiator,
                             PrincipalInfo owner) {

        this.superProcess = superProcess;
        this.parentProcess = parentProcess;
        this.executionId = executionId;
        this.variables = variables;
        this.subject = subject;
        this.initiator = initiator;
        this.owner = owner;
    }

    public ActivityInfo getSuperProcess() {
        return superProcess;
    }

    public void setSuperProcess(ActivityInfo superProcess) {
        this.superProcess = superProcess;
    }

    public ActivityInfo getParentProcess() {
        return parentProcess;
    }

    public void setParentProcess(ActivityInfo parentProcess) {
        this.parentProcess = parentProcess;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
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

    public PrincipalInfo getInitiator() {
        return initiator;
    }

    public void setInitiator(PrincipalInfo initiator) {
        this.initiator = initiator;
    }

    public PrincipalInfo getOwner() {
        return owner;
    }

    public void setOwner(PrincipalInfo owner) {
        this.owner = owner;
    }
}

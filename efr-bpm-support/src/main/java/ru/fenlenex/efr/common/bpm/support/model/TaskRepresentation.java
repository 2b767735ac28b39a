/*
 * Data holder describing a task: beyond the ActivityInfo fields it carries variables, the process
 * it belongs to, the super process, a subject and owner info. It has only plain getters and
 * setters with no checks, so any field may be null until set.
 */
package ru.fenlenex.efr.common.bpm.support.model;

import java.util.Map;

import ru.fenlenex.efr.common.bpm.support.Subject;

public class TaskRepresentation extends ActivityInfo {
    private Map<String, Object> variables;
    /**
     * processInfo and superProcess share a type and are set independently; nothing here ties one
     * to the other.
     */
    private ActivityInfo processInfo;
    private ActivityInfo superProcess;
    private Subject subject;
    private PrincipalInfo ownerInfo;

    public ActivityInfo getProcessInfo() {
        return processInfo;
    }

    public void setProcessInfo(ActivityInfo processInfo) {
        this.processInfo = processInfo;
    }

    public ActivityInfo getSuperProcess() {
        return superProcess;
    }

    public void setSuperProcess(ActivityInfo superProcess) {
        this.superProcess = superProcess;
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

    public PrincipalInfo getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(PrincipalInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }
}

/*
 * The outcome is decided by the error code alone: the map constructor gives success and the String
 * constructor gives failure.
 */
package ru.fenlenex.efr.common.bpm.support.model;

import java.util.Map;

/**
 * Уведомление о завершении удалённого подпроцесса: переменные при успехе или код ошибки BPMN
 */
public class SubprocessCompletedRq {
    private Map<String, Object> variables;
    private String errorCode;

    public SubprocessCompletedRq() {
    }

    public SubprocessCompletedRq(Map<String, Object> variables) {
        this.variables = variables;
    }

    public SubprocessCompletedRq(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A null errorCode means success even when variables are null, as with an instance made by the
     * no-argument constructor.
     */
    public boolean isSuccess() {
        return errorCode == null;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}

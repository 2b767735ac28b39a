/*
 * Payload of the subprocess-finished signal, holding either an error code or the subprocess's
 * variables. isError tells which constructor built it; the field of the other case stays null.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Map;

public class FinishSubprocessResult {
    private final boolean isError;
    private String errorCode;
    private Map<String, Object> processVariables;

    public FinishSubprocessResult(String errorCode) {
        this.errorCode = errorCode;
        isError = true;
    }

    FinishSubprocessResult(Map<String, Object> processVariables) {
        this.processVariables = processVariables;
        isError = false;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isError() {
        return isError;
    }

    public Map<String, Object> getProcessVariables() {
        return processVariables;
    }
}

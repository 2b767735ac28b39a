/*
 * Operation log entry adding a key, mode, description, outcome, duration and a named parameter map
 * to the common fields. Parameters can be set as a whole map or one at a time, and the
 * single-parameter setter creates the map on first use.
 */
package ru.fenlenex.efr.infrastructure.logging.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Запись журнала операций
 */
public class OperationLogEntry extends SimpleLogEntry {
    private String operationKey;
    private OperationMode operationMode;
    private String operationDescription;
    private OperationState operationState;
    private Long duration;
    /**
     * Stays null until a parameter is set, so getOperationParameters returns null for an entry
     * that never had one.
     */
    private Map<String, String> operationParameters;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(OperationMode operationMode) {
        this.operationMode = operationMode;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    public void setOperationDescription(String operationDescription) {
        this.operationDescription = operationDescription;
    }

    public OperationState getOperationState() {
        return operationState;
    }

    public void setOperationState(OperationState operationState) {
        this.operationState = operationState;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Map<String, String> getOperationParameters() {
        return operationParameters;
    }

    public void setOperationParameters(Map<String, String> operationParameters) {
        // Stores the given map itself, so later setOperationParameter calls write into the
        // caller's map.
        this.operationParameters = operationParameters;
    }

    /**
     * The lazily created LinkedHashMap keeps parameters in the order they were first set. Setting
     * an existing name replaces its value but keeps its position.
     */
    public void setOperationParameter(String name, String value) {
        if (operationParameters == null) {
            operationParameters = new LinkedHashMap<>();
        }
        operationParameters.put(name, value);
    }
}

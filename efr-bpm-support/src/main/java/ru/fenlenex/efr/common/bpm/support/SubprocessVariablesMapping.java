/*
 * Decides which variables enter a subprocess and which of its results return to the parent
 * execution.
 */
package ru.fenlenex.efr.common.bpm.support;

import java.util.Map;

public interface SubprocessVariablesMapping {

    Map<String, Object> mapInputVariables(ExecutionContext executionContext);

    void mapOutputVariables(ExecutionContext executionContext, Map<String, Object> subProcessVariables);
}

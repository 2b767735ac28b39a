/*
 * Maps subprocess variables by two fixed name sets given at construction. Input copies only listed
 * names that exist in the parent execution. Output writes each listed name back from the
 * subprocess result.
 */
package ru.fenlenex.efr.common.bpm.support;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultSubprocessVariablesMapping implements SubprocessVariablesMapping {

    private final Set<String> inputVariables;

    private final Set<String> outputVariables;

    public DefaultSubprocessVariablesMapping(Set<String> inputVariables, Set<String> outputVariables) {
        this.inputVariables = inputVariables;
        this.outputVariables = outputVariables;
    }

    @Override
    public Map<String, Object> mapInputVariables(ExecutionContext executionContext) {
        Map<String, Object> result = new HashMap<>();

        for (Map.Entry<String, Object> entry : executionContext.getVariables().entrySet()) {
            if (inputVariables.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }

    @Override
    public void mapOutputVariables(ExecutionContext executionContext, Map<String, Object> subProcessVariables) {
        for (String outputVariable : outputVariables) {
            // Every output name is written, even one missing from the subprocess map; Map.get then
            // yields null, and null is stored in the parent.
            executionContext.setVariable(outputVariable, subProcessVariables.get(outputVariable));
        }
    }

    /**
     * Lets subclasses build name sets inline; duplicates collapse, so set("a", "a", "b") has two
     * entries.
     */
    protected static Set<String> set(String... data) {
        return new HashSet<>(Arrays.asList(data));
    }
}

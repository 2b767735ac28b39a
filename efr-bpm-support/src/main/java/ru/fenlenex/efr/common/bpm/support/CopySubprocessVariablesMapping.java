/*
 * Passes variables into and out of a subprocess by copying whole variable maps, each time filtered
 * through ProcessVariablesAdapter.getPublicVariables, so only the names that adapter returns cross
 * the boundary.
 */
package ru.fenlenex.efr.common.bpm.support;

import java.util.Map;

import org.springframework.stereotype.Service;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;

@Service
public class CopySubprocessVariablesMapping implements SubprocessVariablesMapping {

    @Override
    public Map<String, Object> mapInputVariables(ExecutionContext executionContext) {
        return new ProcessVariablesAdapter(executionContext.getVariables()).getPublicVariables();
    }

    @Override
    public void mapOutputVariables(ExecutionContext executionContext, Map<String, Object> subProcessVariables) {
        // Output uses the same filter as input, so both directions pass the same kind of
        // variables.
        executionContext.setVariables(new ProcessVariablesAdapter(subProcessVariables).getPublicVariables());
    }
}

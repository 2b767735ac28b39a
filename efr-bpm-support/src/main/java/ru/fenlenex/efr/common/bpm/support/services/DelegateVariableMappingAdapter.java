/*
 * Bridges Camunda's call-activity variable mapping to the module's SubprocessVariablesMapping.
 * Both directions wrap the calling execution in a VariableScopeExecutionContext. Only public
 * variables, as filtered by ProcessVariablesAdapter, cross into or out of the called process, so
 * system variables do not leak between them.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.Map;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.DelegateVariableMapping;
import org.camunda.bpm.engine.delegate.VariableScope;
import org.camunda.bpm.engine.variable.VariableMap;

import ru.fenlenex.efr.common.bpm.support.SubprocessVariablesMapping;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;

public class DelegateVariableMappingAdapter implements DelegateVariableMapping {
    private final SubprocessVariablesMapping subprocessVariablesMapping;

    public DelegateVariableMappingAdapter(SubprocessVariablesMapping subprocessVariablesMapping) {
        this.subprocessVariablesMapping = subprocessVariablesMapping;
    }

    /**
     * The mapping builds the input map from the calling execution. Its public part is then added
     * to the called process's variables.
     */
    @Override
    public void mapInputVariables(DelegateExecution superExecution, VariableMap subVariables) {
        Map<String, Object> variables = subprocessVariablesMapping
                .mapInputVariables(new VariableScopeExecutionContext(superExecution));
        // A null map from the mapping means the called process starts with no mapped variables.
        if (variables == null) {
            return;
        }
        subVariables.putAll(new ProcessVariablesAdapter(variables).getPublicVariables());
    }

    @Override
    public void mapOutputVariables(DelegateExecution superExecution, VariableScope subInstance) {

        // The called instance's public variables are handed to the mapping, which writes whatever
        // it chooses back into the calling execution.
        subprocessVariablesMapping
                .mapOutputVariables(
                        new VariableScopeExecutionContext(superExecution),
                        new ProcessVariablesAdapter(subInstance.getVariables()).getPublicVariables()
                );
    }
}

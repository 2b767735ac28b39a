/*
 * Exposes a Camunda VariableScope as an ExecutionContext, keeping user variables apart from system
 * ones stored under ProcessVariablesAdapter keys. The generic get, set and remove calls reject
 * system names through assertNotSystemVariable. The dedicated getters and setSubject read or write
 * the system keys directly. getVariables narrows the scope's variables to the public ones.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import static java.util.Objects.isNull;

import java.util.HashMap;
import java.util.Map;

import org.camunda.bpm.engine.delegate.VariableScope;

import ru.fenlenex.efr.common.bpm.support.ExecutionContext;
import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;

public class VariableScopeExecutionContext implements ExecutionContext {

    private final VariableScope execution;

    public VariableScopeExecutionContext(VariableScope execution) {
        this.execution = execution;
    }

    @Override
    public Object getVariable(String name) {
        ProcessVariablesAdapter.assertNotSystemVariable(name);
        return execution.getVariable(name);
    }

    @Override
    public void setVariable(String name, Object value) {
        ProcessVariablesAdapter.assertNotSystemVariable(name);
        execution.setVariable(name, value);
    }

    @Override
    public Object removeVariable(String name) {
        // Reading first returns the old value and also runs the system-name check, so a system
        // variable is rejected before removeVariable is reached.
        Object variable = getVariable(name);
        execution.removeVariable(name);
        return variable;
    }

    @Override
    public void setVariables(Map<String, Object> data) {
        // A null map is treated as empty, so setVariables(null) removes every public variable.
        if (isNull(data)) {
            data = new HashMap<>();
        }

        // All names are checked before any change is made, so one rejected name leaves the scope
        // untouched.
        for (String name : data.keySet()) {
            ProcessVariablesAdapter.assertNotSystemVariable(name);
        }

        // Replaces rather than merges: current public variables are removed, then data is written,
        // and system variables survive. For example, a scope holding a, b and the subject, given
        // {b, c}, ends up with b, c and the subject.
        execution.removeVariables(getVariables().keySet());
        execution.setVariables(data);
    }

    @Override
    public Subject getSubject() {
        return (Subject) execution.getVariable(ProcessVariablesAdapter.SUBJECT_KEY);
    }

    @Override
    public void setSubject(Subject subject) {
        execution.setVariable(ProcessVariablesAdapter.SUBJECT_KEY, subject);
    }

    @Override
    public Map<String, Object> getVariables() {
        return new ProcessVariablesAdapter(execution.getVariables()).getPublicVariables();
    }

    @Override
    public PrincipalInfo getOwnerInfo() {
        return (PrincipalInfo) execution.getVariable(ProcessVariablesAdapter.OWNER_INFO_KEY);
    }

    @Override
    public PrincipalInfo getInitiatorProcessInfo() {
        return (PrincipalInfo) execution.getVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY);
    }

    @Override
    public String getOfficeInfo() {
        return (String) execution.getVariable(ProcessVariablesAdapter.OFFICE_INFO_KEY);
    }

    @Override
    public String getBranchInfo() {
        return (String) execution.getVariable(ProcessVariablesAdapter.BRANCH_INFO_KEY);
    }
}

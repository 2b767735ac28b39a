/*
 * Common ProcessInfo behaviour based on one snapshot of a process instance's variables, read from
 * the history service when the object is built. Typed system values such as parent, super process,
 * subject and initiator are read through ProcessVariablesAdapter, and the public ones are exposed
 * as the variable map. Subclasses decide whether the process is active, and getOwnerInfo depends
 * on that answer.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.history.HistoricVariableInstance;

import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;

abstract class ProcessInfoBase implements ProcessInfo {
    private final String serviceName;
    private final String id;

    private ProcessVariablesAdapter processVariablesAdapter;

    ProcessInfoBase(final String id, final String serviceName, final HistoryService historyService) {
        // id has to be assigned before the variables are loaded, because getProcessVariables
        // queries history by getId(). Changes made to variables after construction are not seen by
        // this object.
        this.id = id;
        this.serviceName = serviceName;
        this.processVariablesAdapter = new ProcessVariablesAdapter(getProcessVariables(historyService));
    }

    private Map<String, Object> getProcessVariables(HistoryService historyService) {

        List<HistoricVariableInstance> variableInstanceList = historyService.createHistoricVariableInstanceQuery()
                .processInstanceId(getId())
                .list();
        Map<String, Object> result = new HashMap<>();
        // Variables from every scope of the instance are collected under their names. If two
        // scopes hold the same name, the one that comes later in the list wins.
        for (HistoricVariableInstance variableInstance : variableInstanceList) {
            result.put(variableInstance.getName(), variableInstance.getValue());
        }

        return result;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDefinitionKey() {
        return processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.PROCESS_DEFINITION_KEY);
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public ActivityIdentification getParentProcess() {
        return processVariablesAdapter.getSystemVariable(
                ProcessVariablesAdapter.PARENT_PROCESS_INFO_KEY);
    }

    @Override
    public ActivityIdentification getSuperProcess() {
        return processVariablesAdapter.getSystemVariable(
                ProcessVariablesAdapter.SUPER_PROCESS_INFO_KEY);
    }

    @Override
    public boolean isSuper() {
        // A process with no parent identification counts as a super process. This covers both
        // direct starts and historic views that lack that variable.
        return getParentProcess() == null;
    }

    @Override
    public Map<String, Object> getVariables() {
        Map<String, Object> variables = processVariablesAdapter.getPublicVariables();
        // An empty public variable map is returned as null, so callers must expect null rather
        // than an empty map.
        if (variables.isEmpty()) {
            return null;
        }
        return variables;
    }

    @Override
    public PrincipalInfo getInitiatorProcessInfo() {
        return processVariablesAdapter.getSystemVariable(
                ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY);
    }

    @Override
    public String getOfficeInfo() {
        return processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.OFFICE_INFO_KEY);
    }

    @Override
    public Subject getSubject() {
        return processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.SUBJECT_KEY);
    }

    @Override
    public PrincipalInfo getOwnerInfo() {
        // The owner is returned only while the process is active. Historic views always give null,
        // even if an owner variable was recorded.
        return isActive()
                ? processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.OWNER_INFO_KEY)
                : null;
    }
}

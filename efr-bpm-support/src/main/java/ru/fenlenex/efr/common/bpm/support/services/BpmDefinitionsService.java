/*
 * Resolves a process definition key to its latest deployed version through the engine's repository
 * service, and throws ProcessDefinitionNotFoundException instead of handing back null.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.fenlenex.efr.common.bpm.support.exceptions.ProcessDefinitionNotFoundException;

@Service
public class BpmDefinitionsService {
    private final RepositoryService repositoryService;

    @Autowired
    public BpmDefinitionsService(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.repositoryService = processEngineConfiguration.getRepositoryService();
    }

    /**
     * latestVersion narrows the query to the highest deployed version, so a key deployed as
     * versions 1, 2 and 3 resolves to version 3.
     */
    public ProcessDefinition getProcessDefinition(String definitionKey) {
        ProcessDefinition result = repositoryService
                .createProcessDefinitionQuery()
                .processDefinitionKey(definitionKey)
                .latestVersion()
                .singleResult();

        // A key that was never deployed makes the query return null, and that is turned into the
        // domain exception here.
        if (result == null) {
            throw new ProcessDefinitionNotFoundException(definitionKey);
        }
        return result;
    }
}

/*
 * Builds a TaskRepresentation by copying the id, service name and definition key from the task,
 * then loading its process through BpmService to add the variables, subject, owner and an
 * ActivityInfo for the process, plus the super process when there is one to add.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.model.TaskRepresentation;
import ru.fenlenex.efr.common.bpm.support.services.BpmService;

@Service
class TaskRepresentationBuilder {
    private final BpmService bpmService;

    @Autowired
    public TaskRepresentationBuilder(final BpmService bpmService) {
        this.bpmService = bpmService;
    }

    public TaskRepresentation build(final UserTaskInfo task) {
        final TaskRepresentation result = new TaskRepresentation();
        result.setId(task.getId());
        result.setServiceName(task.getServiceName());
        result.setDefinitionKey(task.getDefinitionKey());
        // Each build makes one extra process lookup, keyed by the task's process id.
        final ProcessInfo processInfo = bpmService.findProcess(task.getProcessId());
        result.setVariables(processInfo.getVariables());
        result.setSubject(processInfo.getSubject());
        result.setOwnerInfo(processInfo.getOwnerInfo());
        result.setProcessInfo(new ActivityInfo(processInfo));
        // The process's super process is wrapped and added only when isSuper() is false; otherwise
        // the field stays unset.
        if (!processInfo.isSuper()) {
            result.setSuperProcess(new ActivityInfo(processInfo.getSuperProcess()));
        }
        return result;
    }
}

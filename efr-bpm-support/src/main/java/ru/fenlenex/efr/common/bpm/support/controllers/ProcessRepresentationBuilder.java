/*
 * Builds the ProcessRepresentation returned by the controllers from a ProcessInfo. For a user
 * task, it first decides which process to describe, looking processes up through BpmService.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import org.springframework.stereotype.Service;

import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.model.ProcessRepresentation;
import ru.fenlenex.efr.common.bpm.support.services.BpmService;

@Service
public class ProcessRepresentationBuilder {

    private final BpmService bpmService;

    public ProcessRepresentationBuilder(BpmService bpmService) {
        this.bpmService = bpmService;
    }

    /**
     * The task's own process is used when it is active or isSuper is true. Otherwise the super
     * process is used when it has the same service name, and the task's own process is kept when
     * the names differ.
     */
    ProcessRepresentation build(UserTaskInfo userTaskInfo) {

        ProcessInfo process = bpmService.findProcess(userTaskInfo.getProcessId());

        if (process.isActive() || process.isSuper()) {
            return build(process);
        }

        ActivityIdentification superProcess = process.getSuperProcess();

        // For example, a finished process with isSuper false, whose super process has the same
        // service name, yields the super process's representation, built by a second findProcess
        // call.
        if (superProcess.getServiceName().equals(process.getServiceName())) {
            return build(bpmService.findProcess(superProcess.getId()));
        } else {
            return build(process);
        }
    }

    ProcessRepresentation build(ProcessInfo processInfo) {

        ProcessRepresentation representation = new ProcessRepresentation();

        ActivityIdentification superProcess = processInfo.getSuperProcess();

        representation.setId(processInfo.getId());
        representation.setServiceName(processInfo.getServiceName());
        representation.setDefinitionKey(processInfo.getDefinitionKey());

        // superProcess is filled only when isSuper is false; for isSuper true the field stays
        // unset.
        if (!processInfo.isSuper())
            representation.setSuperProcess(new ActivityInfo(superProcess));

        // finished is the inverse of isActive, and executionState is copied only for active
        // processes, so a finished process carries no state.
        representation.setFinished(!processInfo.isActive());

        if (processInfo.isActive())
            representation.setExecutionState(processInfo.getExecutionState());

        ActivityIdentification activeTask = processInfo.getUserTask();

        // activeUserTask is set only when the process reports a user task.
        if (activeTask != null)
            representation.setActiveUserTask(new ActivityInfo(activeTask));

        representation.setVariables(processInfo.getVariables());
        representation.setSubject(processInfo.getSubject());
        representation.setOwnerInfo(processInfo.getOwnerInfo());

        return representation;
    }
}

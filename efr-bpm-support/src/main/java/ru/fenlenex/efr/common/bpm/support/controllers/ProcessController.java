/*
 * Public REST endpoints for external clients: starting a process by definition key and reading a
 * process instance by id. Both delegate to BpmService and turn the returned ProcessInfo into a
 * ProcessRepresentation through ProcessRepresentationBuilder. The mappings sit under the
 * configured basePath through BPMPublicController.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.exceptions.PermissionDeniedException;
import ru.fenlenex.efr.common.bpm.support.services.BpmService;
import ru.fenlenex.efr.services.auth.Right;
import ru.fenlenex.efr.services.authorization.SecurityContext;

@BPMPublicController
public class ProcessController {

    /**
     * With basePath "/api" this resolves to "/api/bpm/process/definition/{key}/start", and {key}
     * binds to the key parameter.
     */
    public static final String START_PROCESS_PATH = "/bpm/process/definition/{key}/start";

    public static final String PROCESS_INSTANCE_INFO_PATH = "/bpm/process/{id}";

    public static final String PERMISSION_DENIED_PROCESS_INFO = "Нет прав на получение информации о процессе";

    private final BpmService bpmService;

    private final ProcessRepresentationBuilder processRepresentationBuilder;

    private final SecurityContext securityContext;

    @Autowired
    public ProcessController(BpmService bpmService, ProcessRepresentationBuilder processRepresentationBuilder, SecurityContext securityContext) {
        this.bpmService = bpmService;
        this.processRepresentationBuilder = processRepresentationBuilder;
        this.securityContext = securityContext;
    }

    @PostMapping(START_PROCESS_PATH)
    public ResponseEntity<?> startProcessInstance(@PathVariable String key) {
        // Answers 201 Created with the representation of the newly started instance.
        ProcessInfo processInfo = bpmService.startProcess(key);
        return ResponseEntity.status(HttpStatus.CREATED).body(processRepresentationBuilder.build(processInfo));
    }

    @GetMapping(PROCESS_INSTANCE_INFO_PATH)
    public ResponseEntity<?> getProcessInstanceInfo(@PathVariable String id) {

        // The caller needs at least one of the two client-access rights, and either one is enough.
        // With neither, the PermissionDeniedException becomes 403 with
        // PERMISSION_DENIED_PROCESS_INFO as text.
        if (!securityContext.implies(Right.ACCESS_CLIENTS_EXCEPT_MAIN_OFFICE)
                && !securityContext.implies(Right.ACCESS_CLIENTS_MAIN_OFFICE))
            throw new PermissionDeniedException(PERMISSION_DENIED_PROCESS_INFO);

        // Runs only after the rights check, so a rejected caller never triggers the lookup.
        ProcessInfo processInfo = bpmService.findProcess(id);
        return ResponseEntity.status(HttpStatus.OK).body(processRepresentationBuilder.build(processInfo));
    }
}

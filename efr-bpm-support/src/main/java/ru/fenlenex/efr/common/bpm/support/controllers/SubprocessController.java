/*
 * Private REST endpoints that other services call to run this service's processes as subprocesses.
 * They start one with parent, super-process, execution and caller data from the request body,
 * report a subprocess outcome for an execution id, and read an instance. Each call delegates to
 * BpmService; start and read return a ProcessRepresentation built by ProcessRepresentationBuilder.
 * All mappings sit under BPMPrivateController.BASE_PATH.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.model.StartSubprocessRq;
import ru.fenlenex.efr.common.bpm.support.model.SubprocessCompletedRq;
import ru.fenlenex.efr.common.bpm.support.services.BpmService;

@BPMPrivateController
public class SubprocessController {

    public static final String START_SUBPROCESS_PATH = "/bpm/subprocess/definition/{key}/start";

    /**
     * {executionId} is passed unchanged to subprocessCompleted or subprocessFailed.
     */
    public static final String NOTIFY_SUBPROCESS_COMPLETED_PATH = "/bpm/subprocess/completed/{executionId}";

    public static final String SUBPROCESS_INSTANCE_INFO_PATH = "/bpm/subprocess/{id}";

    private final BpmService bpmService;

    private final ProcessRepresentationBuilder processRepresentationBuilder;

    @Autowired
    public SubprocessController(BpmService bpmService, ProcessRepresentationBuilder processRepresentationBuilder) {
        this.bpmService = bpmService;
        this.processRepresentationBuilder = processRepresentationBuilder;
    }

    @PostMapping(START_SUBPROCESS_PATH)
    public ResponseEntity<?> startSubprocessInstance(@PathVariable String key, @RequestBody StartSubprocessRq body) {
        // All eight body fields go to startSubprocess by position, so their order must match its
        // parameter list; the reply is 201 Created.
        ProcessInfo processInfo = bpmService.startSubprocess(key, body.getParentProcess(),
                body.getSuperProcess(), body.getExecutionId(), body.getVariables(),
                body.getSubject(), body.getInitiator(), body.getOwner());
        return ResponseEntity.status(HttpStatus.CREATED).body(processRepresentationBuilder.build(processInfo));
    }

    @PostMapping(NOTIFY_SUBPROCESS_COMPLETED_PATH)
    public ResponseEntity<?> notifySubprocessCompleted(@PathVariable String executionId, @RequestBody SubprocessCompletedRq body) {

        // success selects the branch: true passes only the variables, and false passes only the
        // error code. So variables in a failed report, and errorCode in a successful one, are
        // ignored.
        if (body.isSuccess())
            bpmService.subprocessCompleted(executionId, body.getVariables());
        else
            bpmService.subprocessFailed(executionId, body.getErrorCode());

        // Both branches answer 200 with an empty body; exceptions from BpmService go to
        // GlobalExceptionHandler instead.
        return ResponseEntity.ok().build();
    }

    /**
     * Same lookup and representation as the public info endpoint, but served under the private
     * prefix.
     */
    @GetMapping(SUBPROCESS_INSTANCE_INFO_PATH)
    public ResponseEntity<?> getProcessInstanceInfo(@PathVariable String id) {
        ProcessInfo processInfo = bpmService.findProcess(id);
        return ResponseEntity.status(HttpStatus.OK).body(processRepresentationBuilder.build(processInfo));
    }
}

/*
 * Carries the remote-subprocess operations over a microservice messaging template, addressing each
 * call to a service by name through JmsUriBuilder. Starting a subprocess posts a request and
 * returns a future completed from the asynchronous reply. Querying a subprocess blocks for up to
 * TIMEOUT. Both notifications post to the parent's completion endpoint without waiting for or
 * reading the reply.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.SettableListenableFuture;

import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.RemoteSubprocessSupport;
import ru.fenlenex.efr.common.bpm.support.engine.SubprocessInfo;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.model.ProcessRepresentation;
import ru.fenlenex.efr.common.bpm.support.model.StartSubprocessRq;
import ru.fenlenex.efr.common.bpm.support.model.SubprocessCompletedRq;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;

public class TransportRemoteSubprocessSupport implements RemoteSubprocessSupport {

    /**
     * Milliseconds, used only by getSubprocessInfo: 10000 ms is a 10 second wait.
     */
    private static final int TIMEOUT = 10000;

    private final MicroServiceTemplate microServiceTemplate;

    public TransportRemoteSubprocessSupport(MicroServiceTemplate microServiceTemplate) {
        this.microServiceTemplate = microServiceTemplate;
    }

    @Override
    public ListenableFuture<ActivityIdentification> startSubprocess(
            String serviceName,
            String definitionKey,
            ActivityIdentification parentProcessInfo,
            ActivityIdentification superProcessInfo,
            String executionId,
            Map<String, Object> variables,
            Subject subject,
            PrincipalInfo initiator,
            PrincipalInfo owner) {

        // Goes to the service named by serviceName, with the definition key filled into the path
        // template.
        URI uri = JmsUriBuilder.service(serviceName)
                .path("/private/bpm/subprocess/definition/{key}/start")
                .variable("key", definitionKey)
                .build();

        // The super process info comes first and the parent second, the reverse of the parameter
        // order.
        StartSubprocessRq request = new StartSubprocessRq(
                new ActivityInfo(superProcessInfo),
                new ActivityInfo(parentProcessInfo),
                executionId,
                variables,
                subject,
                initiator,
                owner);

        ListenableFuture<ResponseEntity<ProcessRepresentation>> exchange =
                microServiceTemplate.exchange(RequestEntity
                        .post(uri)
                        .body(request), ProcessRepresentation.class);

        SettableListenableFuture<ActivityIdentification> response = new SettableListenableFuture<>();

        // Bridges the response future to the returned one. A success sets the reply body, and any
        // failure is passed on through setException, so callers see only the ProcessRepresentation
        // or the error.
        exchange.addCallback(result -> response.set(result.getBody()), response::setException);

        return response;
    }

    @Override
    public SubprocessInfo getSubprocessInfo(ActivityIdentification subProcessInfo) throws Exception {

        URI uri = JmsUriBuilder.service(subProcessInfo.getServiceName())
                .path("/private/bpm/subprocess/{id}")
                .variable("id", subProcessInfo.getId())
                .build();

        ListenableFuture<ResponseEntity<ProcessRepresentation>> exchange =
                microServiceTemplate.exchange(RequestEntity
                        .get(uri)
                        .build(), ProcessRepresentation.class);

        // Blocks the calling thread for up to 10 seconds. A timeout, interruption or failed
        // exchange is thrown as a checked exception to the caller, which ProcessInstanceInfo
        // catches.
        ResponseEntity<ProcessRepresentation> processRepresentationResponseEntity = exchange.get(TIMEOUT, TimeUnit.MILLISECONDS);

        return new ProcessRepresentationSubprocessInfoAdapter(processRepresentationResponseEntity.getBody());
    }

    @Override
    public void notifySubprocessFinished(String executionId, ActivityIdentification parentProcessInfo, Map<String, Object> variables) {

        URI uri = JmsUriBuilder.service(parentProcessInfo.getServiceName())
                .path("/private/bpm/subprocess/completed/{executionId}")
                .variable("executionId", executionId)
                .build();

        // The returned future is discarded, so a delivery failure is not reported to the caller.
        microServiceTemplate.exchange(RequestEntity
                .post(uri)
                .body(new SubprocessCompletedRq(variables)), String.class);
    }

    @Override
    public void notifySubprocessFailed(String executionId, ActivityIdentification parentProcessInfo, String errorCode) {

        URI uri = JmsUriBuilder.service(parentProcessInfo.getServiceName())
                .path("/private/bpm/subprocess/completed/{executionId}")
                .variable("executionId", executionId)
                .build();

        // Uses the same completion path as notifySubprocessFinished. The parent can tell the two
        // apart only by the request body, which holds an error code here and variables there.
        microServiceTemplate.exchange(RequestEntity
                .post(uri)
                .body(new SubprocessCompletedRq(errorCode)), String.class);
    }
}

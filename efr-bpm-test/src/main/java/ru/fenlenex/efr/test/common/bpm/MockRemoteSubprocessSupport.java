/*
 * Replaces remote subprocess calls with direct calls to the local BpmService, so a subprocess that
 * names another service runs in the same engine. BpmService is looked up from the application
 * context on each call, so it need not exist when this bean is created. startSubprocess returns a
 * future that is already complete and holds the new process id, the definition key and the
 * requested service name. The finish and failure notifications are routed by execution id alone.
 */
package ru.fenlenex.efr.test.common.bpm;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.SettableListenableFuture;

import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.RemoteSubprocessSupport;
import ru.fenlenex.efr.common.bpm.support.engine.SubprocessInfo;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.services.BpmService;

class MockRemoteSubprocessSupport implements RemoteSubprocessSupport {

    private final ApplicationContext applicationContext;

    MockRemoteSubprocessSupport(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public ListenableFuture<ActivityIdentification> startSubprocess(
            String serviceName, String definitionKey,
            ActivityIdentification parentProcessInfo,
            ActivityIdentification superProcessInfo,
            String executionId,
            Map<String, Object> variables,
            Subject subject,
            PrincipalInfo initiator,
            PrincipalInfo owner
    ) {
        BpmService bpmService = getBpmService();
        ProcessInfo processInfo = bpmService.startSubprocess(
                definitionKey, parentProcessInfo, superProcessInfo, executionId, variables, subject, initiator, owner);
        // The future is completed before it is returned, so callers get the result at once, while
        // an exception from startSubprocess is thrown directly rather than through the future.
        SettableListenableFuture<ActivityIdentification> response = new SettableListenableFuture<>();
        response.set(new ActivityInfo(processInfo.getId(), definitionKey, serviceName));
        return response;
    }

    @Override
    public void notifySubprocessFinished(String executionId, ActivityIdentification parentProcessInfo, Map<String, Object> variables) {
        BpmService bpmService = getBpmService();
        // parentProcessInfo is not used; the waiting execution is found by executionId alone.
        bpmService.subprocessCompleted(executionId, variables);
    }

    @Override
    public void notifySubprocessFailed(String executionId, ActivityIdentification parentProcessInfo, String errorCode) {
        BpmService bpmService = getBpmService();
        bpmService.subprocessFailed(executionId, errorCode);
    }

    @Override
    public SubprocessInfo getSubprocessInfo(ActivityIdentification subProcessInfo) {
        BpmService bpmService = getBpmService();
        ProcessInfo process = bpmService.findProcess(subProcessInfo.getId());
        // Copies the found process into a snapshot that will not change as the process moves on.
        return new SubprocessInfoImpl(process);
    }

    private BpmService getBpmService() {
        return applicationContext.getBean(BpmService.class);
    }
}

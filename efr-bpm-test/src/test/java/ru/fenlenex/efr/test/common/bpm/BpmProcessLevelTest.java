/*
 * Runs the PL_PARENT process in the engine that BpmProcessTestConfig sets up, and checks that its
 * local and remote child calls pass variables in and out. It also checks that a BPMN error from
 * the remote child reaches the parent's boundary event. Collaborators adds mocked principal and
 * security beans. deployParent deploys both BPMN resources before every test. Each test then stubs
 * the delegate from mockSubprocess before starting an instance, so that stubbing must come before
 * execute() or the child would run without it.
 */
package ru.fenlenex.efr.test.common.bpm;

import static org.camunda.bpm.engine.test.assertions.bpmn.BpmnAwareAssertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;

import org.camunda.bpm.engine.delegate.BpmnError;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

import ru.fenlenex.efr.services.auth.EmployeesManageAuthServiceClient;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;
import ru.fenlenex.efr.services.authorization.SecurityContext;
import ru.fenlenex.efr.services.authorization.SecurityContextFactory;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = {BpmProcessTestConfig.class, BpmProcessLevelTest.Collaborators.class})
public class BpmProcessLevelTest extends BpmProcessTestBase {

    /** What a service gives the BPM support beside BpmProcessTestConfig: the principal and rights. */
    @Configuration
    public static class Collaborators {
        @Bean
        public PrincipalDataSource principalDataSource() {
            return Mockito.mock(PrincipalDataSource.class);
        }

        @Bean
        public SecurityContext securityContext() {
            // Every call on this mock answers true, so boolean rights checks made through the
            // security context pass in these tests.
            return Mockito.mock(SecurityContext.class, invocation -> true);
        }

        @Bean
        public SecurityContextFactory securityContextFactory(SecurityContext securityContext) {
            // Whatever the arguments, the factory hands back the same SecurityContext bean, so
            // every context it builds grants rights.
            return Mockito.mock(SecurityContextFactory.class, invocation -> securityContext);
        }

        @Bean
        public EmployeesManageAuthServiceClient employeesManageAuthServiceClient() {
            return Mockito.mock(EmployeesManageAuthServiceClient.class);
        }
    }

    @Before
    public void deployParent() {
        // Both definitions are deployed anew before each test, so they are in the engine before
        // any instance is started.
        repositoryService().createDeployment()
                .addClasspathResource("process-level/PL_PARENT.bpmn20.xml")
                .addClasspathResource("processes/BPM_TEST_LOCAL.bpmn20.xml")
                .deploy();
    }

    @Test
    public void localAndRemoteSubprocessesMapVariablesInAndOut() throws Exception {
        JavaDelegate remote = mockSubprocess("PL_REMOTE_CHILD");
        // The stubbed remote child reads "local", which holds "v-local" by the time it runs, and
        // writes "remote". With value "v" that gives "v-local-remote", which the assertion below
        // expects to find mapped back into the parent.
        doAnswer(invocation -> {
            DelegateExecution execution = invocation.getArgument(0);
            execution.setVariable("remote", execution.getVariable("local") + "-remote");
            return null;
        }).when(remote).execute(any());
        ProcessInstance process = createProcessInstanceByKey("PL_PARENT").setVariable("value", "v").execute();
        // Async jobs are worked off with a limit of 5000 before the instance is expected to rest
        // at "done", after both child calls.
        assertAfterAsyncJobsThat(process, 5000).isWaitingAt("done");
        assertThat(process).variables().containsEntry("local", "v-local").containsEntry("remote", "v-local-remote");
    }

    @Test
    public void bpmnErrorOfRemoteSubprocessReachesBoundaryEvent() throws Exception {
        JavaDelegate remote = mockSubprocess("PL_REMOTE_CHILD");
        // The error code "FAILED" must match the boundary event's code, because the parent is
        // expected to move to "onError" instead of "done".
        doThrow(new BpmnError("FAILED")).when(remote).execute(any());
        ProcessInstance process = createProcessInstanceByKey("PL_PARENT").setVariable("value", "v").execute();
        assertAfterAsyncJobsThat(process, 5000).isWaitingAt("onError");
    }
}

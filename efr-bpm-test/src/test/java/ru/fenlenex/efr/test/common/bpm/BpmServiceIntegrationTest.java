/*
 * Starts an embedded Tomcat with two BPM services, SERVICE and PARTNER, and an auth-service stub,
 * then drives BPM_TEST_PROCESS through the REST API over JMS. These calls go through the
 * AuthorizedRestRule built in ClientConfig. The test's own Spring context is only a transport
 * client. Its ProcessEngine bean is taken out of the deployed SERVICE app, so history can be
 * queried directly. processEngine reads the static service field set in start, so the context must
 * be built after start has run. The tests cover starting and reading processes, rights checks,
 * completing, taking and returning tasks, remote subprocess variables and BPMN errors crossing
 * services.
 */
package ru.fenlenex.efr.test.common.bpm;

import static java.util.Arrays.asList;
import static org.awaitility.Awaitility.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.fenlenex.efr.test.infrastructure.transport.rest.matchers.MockRestResultMatchers.status;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.camunda.bpm.engine.ProcessEngine;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.bpm.model.aggregation.Task;
import ru.fenlenex.efr.common.bpm.support.EnableBPM;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.model.ProcessRepresentation;
import ru.fenlenex.efr.common.bpm.support.model.TakeTasksRq;
import ru.fenlenex.efr.common.utilities.hibernate.annotations.EnableHibernateJpa;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JMSMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;
import ru.fenlenex.efr.services.auth.EmployeesManageAuthServiceClient;
import ru.fenlenex.efr.services.auth.Right;
import ru.fenlenex.efr.services.auth.EmployeesClient;
import ru.fenlenex.efr.services.auth.exchange.model.CreateOrUpdateEmployeeRq;
import ru.fenlenex.efr.stubs.services.AuthServiceStub;
import ru.fenlenex.efr.services.authorization.AuthorizationStubConfiguration;
import ru.fenlenex.efr.services.authorization.PrincipalDataImpl;
import ru.fenlenex.efr.test.infrastructure.transport.rest.transports.JmsTransport;
import ru.fenlenex.efr.test.services.auth.rest.AuthorizedRestRule;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = BpmServiceIntegrationTest.ClientConfig.class)
public class BpmServiceIntegrationTest extends BpmIntegrationTestBase {

    /**
     * Used both as the transport name and as the web app name of the service under test.
     */
    static final String SERVICE = "bpm-test-service";
    static final String PARTNER = "bpm-test-partner";
    static final String PROCESS = "BPM_TEST_PROCESS";
    /**
     * A type token so that the JSON task list is read as List<Task> instead of raw maps.
     */
    private static final ParameterizedTypeReference<List<Task>> TASKS = new ParameterizedTypeReference<List<Task>>() { };
    /**
     * Static because start, stop and the static processEngine bean method all share these fields.
     */
    private static Tomcat tomcat;
    private static Context service;

    /**
     * Common base of both deployed apps: web MVC, JPA, the authorization stub and the employees
     * auth client.
     */
    @Configuration
    @EnableWebMvc
    @EnableHibernateJpa
    @Import({AuthorizationStubConfiguration.class, EmployeesManageAuthServiceClient.class})
    public static class BpmServiceBase {
    }

    /**
     * The two configurations differ only in their transport and BPM service names, which gives two
     * separate BPM services in one Tomcat. The tests rely on the partner to run the remote
     * subprocess.
     */
    @Configuration
    @EnableTransport(SERVICE)
    @EnableBPM(serviceName = SERVICE)
    public static class ServiceConfig extends BpmServiceBase {
    }

    @Configuration
    @EnableTransport(PARTNER)
    @EnableBPM(serviceName = PARTNER)
    public static class PartnerConfig extends BpmServiceBase {
    }

    @Configuration
    @EnableTransport("bpm-test-client")
    @Import(EmployeesClient.class)
    public static class ClientConfig {
        @Bean
        public AuthorizedRestRule mockRest(MicroServiceTemplate template) {
            // A throwaway test instance is created only to read its user field, which becomes the
            // rule's default principal. The transport is built lazily and sends to SERVICE over
            // JMS, so the injected template must be the JMS implementation or the cast fails.
            return new AuthorizedRestRule(new BpmServiceIntegrationTest().user,
                    () -> new JmsTransport((JMSMicroServiceTemplate) template, SERVICE));
        }

        @Bean
        public ProcessEngine processEngine() {
            // The engine of the SERVICE app, read out of the deployed context, so this bean only
            // resolves once start has deployed it.
            return TestHosts.bean(service, ProcessEngine.class);
        }
    }

    public BpmServiceIntegrationTest() {
        super("");
    }

    @BeforeClass
    public static void start() throws Exception {
        // Both BPM apps get the same JNDI data source name. The auth stub is deployed with null in
        // that place.
        tomcat = TestHosts.startTomcat();
        service = TestHosts.deploy(tomcat, SERVICE, ServiceConfig.class, "java:comp/env/jdbc/bpm");
        TestHosts.deploy(tomcat, PARTNER, PartnerConfig.class, "java:comp/env/jdbc/bpm");
        TestHosts.deploy(tomcat, "auth-service", AuthServiceStub.class, null);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestHosts.stop(tomcat);
    }

    /**
     * Returns a mutable one-entry body, so callers can add more entries such as "fail".
     */
    private static Map<String, Object> request(String name, Object value) {
        Map<String, Object> request = new HashMap<>();
        request.put(name, value);
        return request;
    }

    /**
     * A principal with personnel number "starter" and only ACCESS_CLIENTS_MAIN_OFFICE. A process
     * started by them has a starter other than the rule's default user.
     */
    private PrincipalDataImpl starter() {
        PrincipalDataImpl starter = createPrincipalDataWithoutRights();
        starter.setPersonnelNumber("starter");
        starter.setRights(asList(Right.ACCESS_CLIENTS_MAIN_OFFICE));
        return starter;
    }

    /**
     * Polls the inspector's unassigned tasks for up to 10 seconds, looking for the one with this
     * key in this process. A null result from orElse keeps the polling going, and Awaitility
     * throws if nothing is found in time.
     */
    private Task awaitUnassigned(String processId, String taskKey) {
        return await().atMost(10, TimeUnit.SECONDS).until(() -> getNotAssigmentTasks(inspector).stream()
                .filter(t -> t.getKey().equals(taskKey) && t.getCurrentProcess().getId().equals(processId))
                .findFirst().orElse(null), task -> task != null);
    }

    @Test
    public void startAndReadProcess() throws Exception {
        ProcessRepresentation process = startProcessSuccess(PROCESS, request("value", "v"));
        assertEquals(PROCESS, process.getDefinitionKey());
        assertEquals("v", getProcessRepresentationSuccess(process.getId()).getVariables().get("value"));
        assertEquals("approve", waitForActiveTask(process, "approve").getDefinitionKey());
        // A caller without rights is refused the process view, while the private subprocess
        // endpoint below answers OK for the same id.
        processRepresentationForbidden(process.getId(), principalDataWithoutRights);
        mockRest.init().path("/private/bpm/subprocess/{id}").variable("id", process.getId())
                .get(ProcessRepresentation.class).andExpectSafe(status(ProcessRepresentation.class).isOk());

        // Status codes for failed starts: no rights gives 403, the local-only BPM_TEST_LOCAL gives
        // 406 over REST, and an unknown key gives 404.
        startProcess(PROCESS, request("value", "v"), principalDataWithoutRights)
                .andExpect(status().is(HttpStatus.FORBIDDEN));
        startProcess("BPM_TEST_LOCAL", request("value", "v")).andExpect(status().is(HttpStatus.NOT_ACCEPTABLE));
        startProcess("NO_SUCH_PROCESS", request("value", "v")).andExpect(status().isNotFound());
    }

    @Test
    public void tasksSubprocessesAndOwnerRules() throws Exception {
        ProcessRepresentation process = startProcessSuccess(PROCESS, request("value", "v"));
        ActivityInfo approve = waitForActiveTask(process, "approve");
        assertEquals(process.getId(), getTaskRepresentationSuccess(approve).getProcessInfo().getId());
        // Both a caller without rights and the inspector are refused completion of approve. The
        // default user succeeds, and a second completion of the same task gives 410.
        completeUserTask(approve, request("decision", "yes"), principalDataWithoutRights)
                .andExpect(status().is(HttpStatus.FORBIDDEN));
        completeUserTask(approve, request("decision", "yes"), inspector).andExpect(status().is(HttpStatus.FORBIDDEN));
        completeUserTaskSuccess(approve, request("decision", "yes"));
        completeUserTask(approve, request("decision", "again")).andExpect(status().is(HttpStatus.GONE));

        // The default user may not take the review task for themselves, but the inspector can take
        // it and then complete it.
        Task review = awaitUnassigned(process.getId(), "review");
        mockRest.init(user).path("/bpm/task/owner/take")
                .put(new TakeTasksRq(user.getPersonnelNumber(), asList(review.getId()), user.getOffice()), Void.class)
                .andExpect(status().is(HttpStatus.FORBIDDEN));
        ActivityInfo reviewTask = takeTask(review, inspector);
        completeUserTaskSuccess(reviewTask, request("decision", "no"), inspector);

        // The test expects "decision" to still hold "yes" from approve after review was completed
        // with "no".
        ProcessRepresentation finished = waitProcessCondition(process.getId(), ProcessRepresentation::isFinished);
        assertEquals("v-local", finished.getVariables().get("local"));
        assertEquals("v-remote", finished.getVariables().get("remote"));
        assertEquals("yes", finished.getVariables().get("decision"));
        // The owner info lives only in the engine's variable history, so it is read through the
        // SERVICE engine instead of the REST view. It must name the user who started the process.
        PrincipalInfo owner = (PrincipalInfo) TestHosts.bean(service, ProcessEngine.class).getHistoryService()
                .createHistoricVariableInstanceQuery().processInstanceId(process.getId())
                .variableName(ProcessVariablesAdapter.OWNER_INFO_KEY).singleResult().getValue();
        assertEquals(user.getPersonnelNumber(), owner.getPersonnelNumber());
    }

    @Test
    public void bpmnErrorOfRemoteSubprocessReachesParent() throws Exception {
        Map<String, Object> start = request("value", "v");
        // With "fail" true, the remote subprocess ends in a BPMN error, and the parent is expected
        // to reach the "failed" task.
        start.put("fail", true);
        ProcessRepresentation process = startProcessSuccess(PROCESS, start);
        completeUserTaskSuccess(waitForActiveTask(process, "approve"), request("decision", "yes"));
        waitForActiveTask(process, "failed");
        // an error that nothing catches ends the process instead of going on to the task after the call
        waitProcessCondition(startProcessSuccess("BPM_TEST_REMOTE_UNCAUGHT", start).getId(), ProcessRepresentation::isFinished);
        // the partner cannot start the subprocess: the failed start is raised as an error too
        waitForActiveTask(startProcessSuccess("BPM_TEST_REMOTE_MISSING", request("value", "v")), "failed");
    }

    @Autowired
    private EmployeesClient employees;

    @Test
    public void aggregationTakeForAnotherEmployeeAndReturn() throws Exception {
        // Creates employee "42" in the user's office with TASKS_MANAGEMENT, so the inspector can
        // later take a task on that employee's behalf.
        CreateOrUpdateEmployeeRq employee = new CreateOrUpdateEmployeeRq();
        employee.set("login", "employee42");
        employee.set("personnelNumber", "42");
        employee.set("office", user.getOffice());
        employee.set("rights", asList(Right.TASKS_MANAGEMENT));
        employees.createEmployee(employee, 10);
        // Started by starter, so the approve task below is unassigned and has no owner.
        ProcessRepresentation process = startProcessSuccess(PROCESS, request("value", "v"), starter());
        Task approve = awaitUnassigned(process.getId(), "approve");
        assertNull(approve.getOwner());
        List<Task> office = mockRest.init().path("/private/bpm/task/office/{office}").variable("office", user.getOffice())
                .get(TASKS).andReturnBody();
        assertTrue(office.stream().anyMatch(t -> t.getId().equals(approve.getId())));
        // "toolong" as a branch code and "WRONG" as assignedType are both rejected with 400.
        mockRest.init().path("/private/bpm/task/branch/{branch}").variable("branch", "toolong")
                .get(TASKS).andExpect(status().isBadRequest());
        mockRest.init().path("/private/bpm/task/available").param("assignedType", "WRONG").param("officeType", "BRANCH")
                .get(TASKS).andExpect(status().isBadRequest());
        // A principal with self-management rights in division and branch "0002" may list tasks of
        // their own office and branch, but gets 403 for code "9999".
        PrincipalDataImpl own = createPrincipalDataWithoutRights();
        own.setBranch("0002");
        own.setRights(asList(Right.TASKS_SELF_MANAGEMENT_IN_DIVISION, Right.TASKS_SELF_MANAGEMENT_IN_FILIAL));
        for (String[] path : new String[][]{{"office", own.getOffice()}, {"branch", own.getBranch()}}) {
            mockRest.init(own).path("/private/bpm/task/" + path[0] + "/{code}").variable("code", path[1])
                    .get(TASKS).andExpect(status().isOk());
            mockRest.init(own).path("/private/bpm/task/" + path[0] + "/{code}").variable("code", "9999")
                    .get(TASKS).andExpect(status().is(HttpStatus.FORBIDDEN));
        }

        // The inspector takes approve for personnel number "42". The office list afterwards shows
        // that employee as owner.
        mockRest.init(inspector).path("/bpm/task/owner/take")
                .put(new TakeTasksRq("42", asList(approve.getId()), user.getOffice()), Void.class)
                .andExpect(status().isOk());
        Task taken = mockRest.init().path("/private/bpm/task/office/{office}").variable("office", user.getOffice())
                .get(TASKS).andReturnBody().stream().filter(t -> t.getId().equals(approve.getId())).findFirst().get();
        assertEquals("42", taken.getOwner().getPersonnelNumber());

        // After returnTasks, the same task id shows up among the unassigned tasks again.
        returnTasks(approve.getId());
        assertEquals(approve.getId(), awaitUnassigned(process.getId(), "approve").getId());
    }
}

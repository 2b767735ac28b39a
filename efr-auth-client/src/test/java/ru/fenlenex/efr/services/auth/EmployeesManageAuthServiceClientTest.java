package ru.fenlenex.efr.services.auth;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JMSMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;
import ru.fenlenex.efr.services.authorization.AuthorizationStubConfiguration;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.PrincipalDataImpl;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;
import ru.fenlenex.efr.services.authorization.SecurityContext;
import ru.fenlenex.efr.test.infrastructure.transport.rest.transports.JmsTransport;
import ru.fenlenex.efr.test.services.auth.rest.AuthorizedRestRule;

public class EmployeesManageAuthServiceClientTest {

    /**
     * Used both as the test service's deployment name and as the rule's transport target, so the
     * two always match.
     */
    static final String SERVICE = "auth-client-test-service";
    private static Tomcat tomcat;
    private static AnnotationConfigApplicationContext client;

    /**
     * Runs inside the test service and exposes what that service sees of each incoming request.
     */
    @RestController
    public static class PrincipalController {
        private final PrincipalDataSource principalDataSource;
        private final SecurityContext securityContext;
        private final EmployeesManageAuthServiceClient employees;

        public PrincipalController(PrincipalDataSource principalDataSource, SecurityContext securityContext,
                                   EmployeesManageAuthServiceClient employees) {
            this.principalDataSource = principalDataSource;
            this.securityContext = securityContext;
            this.employees = employees;
        }

        @GetMapping("/whoami")
        Map<String, Object> whoami() {
            Map<String, Object> result = new HashMap<>();
            result.put("personnelNumber", principalDataSource.getPrincipalData().getPersonnelNumber());
            // Rights are checked both by constant and by name. For a principal holding only
            // TASKS_MANAGEMENT, management and managementByName are true and filial is false.
            result.put("management", securityContext.implies(Right.TASKS_MANAGEMENT));
            result.put("managementByName", securityContext.implies("TASKS_MANAGEMENT"));
            result.put("filial", securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_FILIAL));
            return result;
        }

        @GetMapping("/employees/{personnelNumber}")
        ResponseEntity<UserData> employee(@PathVariable String personnelNumber) throws Exception {
            try {
                return ResponseEntity.ok(employees.getEmployee(personnelNumber, "Офис 1", 10));
            } catch (NotFoundException e) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
            }
        }
    }

    /** Plays auth-service for the route of EmployeesManageAuthServiceClient. */
    @RestController
    public static class AuthServiceController {
        /**
         * Knows only personnel number 42. It returns the office it was given and puts the raw
         * principal header into firstName, so the test can inspect what the client sent.
         */
        @GetMapping("/auth/v1/private/employees/personnel/{personnelNumber}")
        ResponseEntity<UserData> employee(@PathVariable String personnelNumber, @RequestParam String office,
                                          @RequestHeader(AuthorizationStubConfiguration.PRINCIPAL_HEADER) String caller) {
            // Any other number gets 404, which the client's status handling turns into
            // NotFoundException.
            if (!"42".equals(personnelNumber)) {
                return ResponseEntity.notFound().build();
            }
            UserData user = new UserData();
            user.setPersonnelNumber(personnelNumber);
            user.setOffice(office);
            user.setFirstName(caller);
            return ResponseEntity.ok(user);
        }
    }

    /**
     * In the test service context, the transport is named SERVICE and the controller is declared
     * as a bean with the client injected.
     */
    @Configuration
    @EnableTransport(SERVICE)
    @EnableWebMvc
    @Import({AuthorizationStubConfiguration.class, EmployeesManageAuthServiceClient.class})
    public static class ServiceConfig {
        @Bean
        public PrincipalController principalController(PrincipalDataSource source, SecurityContext context,
                                                       EmployeesManageAuthServiceClient employees) {
            return new PrincipalController(source, context, employees);
        }
    }

    /**
     * The transport name auth-service matches the name the client sends to, so its getEmployee
     * calls land on AuthServiceController.
     */
    @Configuration
    @EnableTransport("auth-service")
    @EnableWebMvc
    public static class AuthServiceConfig {
        @Bean
        public AuthServiceController authServiceController() {
            return new AuthServiceController();
        }
    }

    /**
     * This context only provides the MicroServiceTemplate that the rule sends test requests with.
     */
    @Configuration
    @EnableTransport("auth-client-test-client")
    public static class ClientConfig {
    }

    /**
     * The lambda defers looking up the template until the rule asks for a transport, by which time
     * start has built the client context. JmsTransport takes the JMS implementation, hence the
     * cast.
     */
    @Rule
    public AuthorizedRestRule rest = new AuthorizedRestRule(null,
            () -> new JmsTransport((JMSMicroServiceTemplate) client.getBean(MicroServiceTemplate.class), SERVICE));

    @BeforeClass
    public static void start() throws Exception {
        tomcat = TestHosts.startTomcat();
        TestHosts.deploy(tomcat, SERVICE, ServiceConfig.class, null);
        TestHosts.deploy(tomcat, "auth-service", AuthServiceConfig.class, null);
        client = new AnnotationConfigApplicationContext(ClientConfig.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        client.close();
        TestHosts.stop(tomcat);
    }

    private static PrincipalData principal() {
        PrincipalDataImpl principal = new PrincipalDataImpl();
        principal.setPersonnelNumber("7");
        principal.setRights(asList(Right.TASKS_MANAGEMENT));
        return principal;
    }

    @Test
    public void principalOfTheRequestAndItsRights() throws Exception {
        // With a principal, the service sees personnel number 7 and the management right. Without
        // one, it sees no personnel number and no right.
        Map<?, ?> withHeader = rest.init(principal()).path("/whoami").get(Map.class).andReturnBody();
        assertEquals("7", withHeader.get("personnelNumber"));
        assertEquals(true, withHeader.get("management"));
        assertEquals(true, withHeader.get("managementByName"));
        assertEquals(false, withHeader.get("filial"));
        Map<?, ?> anonymous = rest.init().path("/whoami").get(Map.class).andReturnBody();
        assertEquals(null, anonymous.get("personnelNumber"));
        assertEquals(false, anonymous.get("management"));
    }

    @Test
    public void getEmployeeCallsAuthServiceWithThePrincipalHeader() throws Exception {
        rest.init(principal()).path("/employees/42").get(UserData.class).andExpectBodySafe(user -> {
            assertEquals("42", user.getPersonnelNumber());
            assertEquals("Офис 1", user.getOffice());
            String caller = new String(Base64.getDecoder().decode(user.getFirstName()), StandardCharsets.UTF_8);
            assertTrue(caller.contains("\"personnelNumber\":\"7\""));
        });
        ResponseEntity<UserData> missing = rest.init(principal()).path("/employees/0").get(UserData.class)
                .andReturn().getResponse();
        assertEquals(HttpStatus.NOT_FOUND, missing.getStatusCode());
    }
}

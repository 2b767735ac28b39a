/*
 * Integration test that runs the auth-service stub in an embedded Tomcat and drives it through the
 * EmployeesClient and MotivationClient beans of a separate client context. start deploys the stub
 * and builds the context once for the whole class, and stop closes them in reverse order. Both
 * tests therefore share the stub's state and the static client fields. model builds request bodies
 * from name/value pairs, and create registers an employee and returns its id.
 */
package ru.fenlenex.efr.services.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.domain.PageRequest;

import ru.fenlenex.efr.common.utilities.rest.EntityExistsException;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;
import ru.fenlenex.efr.services.auth.exchange.model.ChangeLoginData;
import ru.fenlenex.efr.services.auth.exchange.model.ChangePasswordData;
import ru.fenlenex.efr.services.auth.exchange.model.CreateOrUpdateEmployeeRq;
import ru.fenlenex.efr.services.auth.exchange.model.EmployeeDataForList;
import ru.fenlenex.efr.services.auth.exchange.model.FilterEmployeesRq;
import ru.fenlenex.efr.services.auth.exchange.model.LockEmployeeRq;
import ru.fenlenex.efr.services.auth.exchange.model.MotivationProgramUserModify;
import ru.fenlenex.efr.services.auth.exchange.model.MotivationSettingsEditAdmin;
import ru.fenlenex.efr.stubs.model.JsonModel;
import ru.fenlenex.efr.stubs.services.AuthServiceStub;

public class AuthServiceClientsTest {

    private static Tomcat tomcat;
    private static AnnotationConfigApplicationContext client;
    private static EmployeesClient employees;
    private static MotivationClient motivation;

    /**
     * The client context holds a transport named auth-clients-test plus the two client beans under
     * test.
     */
    @Configuration
    @EnableTransport("auth-clients-test")
    @Import({EmployeesClient.class, MotivationClient.class})
    public static class ClientConfig {
    }

    @BeforeClass
    public static void start() throws Exception {
        // Tomcat and the stub deployed under auth-service come up before the client context, so
        // the service is already running when the clients make their first calls.
        tomcat = TestHosts.startTomcat();
        TestHosts.deploy(tomcat, "auth-service", AuthServiceStub.class, null);
        client = new AnnotationConfigApplicationContext(ClientConfig.class);
        employees = client.getBean(EmployeesClient.class);
        motivation = client.getBean(MotivationClient.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        client.close();
        TestHosts.stop(tomcat);
    }

    /**
     * Properties alternate name and value, so model(FilterEmployeesRq.class, "office", "0002")
     * makes one set call. An odd count fails with ArrayIndexOutOfBoundsException, and the type
     * needs an accessible no-argument constructor.
     */
    static <T extends JsonModel> T model(Class<T> type, Object... properties) throws Exception {
        T model = type.newInstance();
        for (int i = 0; i < properties.length; i += 2) {
            model.set((String) properties[i], properties[i + 1]);
        }
        return model;
    }

    /**
     * The id comes back as an untyped value, so it is read as a Number and widened to long. The
     * personnel number is the login with a p- prefix, and the office is 0001.
     */
    private static long create(String login) throws Exception {
        return ((Number) employees.createEmployee(model(CreateOrUpdateEmployeeRq.class, "login", login,
                "personnelNumber", "p-" + login, "office", "0001"), 10).get("id")).longValue();
    }

    @Test
    public void employeesLifecycleListsLockAndSync() throws Exception {
        long id = create("ivanov");
        assertEquals("ivanov", employees.getEmployeeById(id, 10).get("login"));
        try {
            // Creating a second employee with an existing login must be rejected with
            // EntityExistsException.
            employees.createEmployeeWithOutPermissions(model(CreateOrUpdateEmployeeRq.class, "login", "ivanov"), 10);
            fail();
        } catch (EntityExistsException expected) {
        }
        employees.updateEmployee(id, model(CreateOrUpdateEmployeeRq.class, "office", "0002"), 10);
        assertEquals("0002", employees.getEmployeeByIdWithOutPermission(id, 10).get("office"));
        long other = create("petrov");
        // With two employees and a page size of one, the page holds one entry while the total
        // counts both.
        assertEquals(1, employees.getEmployees(new PageRequest(0, 1), model(FilterEmployeesRq.class), false, 10).getContent().size());
        assertEquals(2, employees.getEmployees(new PageRequest(0, 1), model(FilterEmployeesRq.class), false, 10).getTotalElements());
        // Only the first employee was moved to office 0002, so the filter matches exactly one.
        List<EmployeeDataForList> inOffice = employees.getEmployeesWithOutPermissions(model(FilterEmployeesRq.class, "office", "0002"), 10);
        assertEquals(1, inOffice.size());

        employees.lockEmployee(id, model(LockEmployeeRq.class, "reason", "отпуск"), 10);
        assertEquals(true, employees.getEmployeeById(id, 10).get("locked"));
        employees.unlockEmployee(id, 10);
        assertEquals(false, employees.getEmployeeById(id, 10).get("locked"));

        // changePassword addresses the employee by the new login, so it only finds the record if
        // changeLogin took effect.
        employees.changeLogin(model(ChangeLoginData.class, "id", id, "login", "sidorov"), 10);
        employees.changePassword(model(ChangePasswordData.class, "login", "sidorov", "password", "secret"), 10);
        assertEquals("secret", employees.getEmployeeByLoginWithOutPermissions("sidorov", 10).get("password"));

        // Sync runs while both employees still exist, so it reports 2.
        assertEquals(2, employees.syncEmployeeList(10).get("employees"));
        employees.deleteEmployee(other, 10);
        assertEquals("COMPLETED", employees.statusSyncEmployeeList(10).get("status"));
        // After the delete, the plain list drops the removed employee while the WithDeleted
        // variant still returns both.
        assertEquals(1, employees.getEmployeesWithOutPermissions(model(FilterEmployeesRq.class), 10).size());
        assertEquals(2, employees.getEmployeesWithOutPermissionsWithDeleted(10).size());
        try {
            employees.getEmployeeById(other, 10);
            fail();
        } catch (NotFoundException expected) {
        }
        try {
            // A null id is rejected with a RestClientException whose message names the parameter
            // 'id'.
            employees.getEmployeeById(null, 10);
            fail();
        } catch (RestClientException expected) {
            assertTrue(expected.getMessage().contains("'id'"));
        }
    }

    @Test
    public void motivationProgramDocumentsAdminAndReport() throws Exception {
        // The window is not hidden before any program exists, and it is hidden once one has been
        // posted.
        assertFalse(motivation.getMotivationWindowHide(10));
        Object motivationId = motivation.postMotivation(model(MotivationProgramUserModify.class, "plan", "A"), 10).get("motivationId");
        assertEquals("A", motivation.getMotivation(10).get("plan"));
        assertTrue(motivation.getMotivationWindowHide(10));
        assertTrue(new String(motivation.printMotivation(10), StandardCharsets.UTF_8).contains("plan=A"));

        // The bytes include 0 and 255, so the round trip checks that binary content passes through
        // unchanged.
        byte[] document = {0, 1, 2, (byte) 255};
        // ByteArrayResource has no file name by default, so overriding getFilename gives the
        // upload a name.
        motivation.uploadMotivationAttachment("PASSPORT", new ByteArrayResource(document) {
            @Override
            public String getFilename() {
                return "scan.bin";
            }
        }, 10);
        assertArrayEquals(document, motivation.getMotivationAttachment("PASSPORT", 10));
        assertArrayEquals(document, motivation.getMotivationAttachmentById(((Number) motivationId).longValue(), "PASSPORT", 10));

        motivation.motivationByMotivationIdEdit(((Number) motivationId).longValue(), model(MotivationSettingsEditAdmin.class, "plan", "B"), 10);
        // The admin edit to plan B shows in the latest motivation of user 1, and the list still
        // has one item, so the edit added no new entry.
        assertEquals("B", motivation.getUserMotivationLatest(1L, 10).get("plan"));
        assertEquals(1, ((List<?>) motivation.getUserMotivationsList(1L, 10).get("items")).size());
        // The report for yesterday through today is one line: the motivation id, 1 and today's
        // date, separated by semicolons.
        String report = new String(motivation.getXlsxReport(LocalDate.now().minusDays(1), LocalDate.now(), 10), StandardCharsets.UTF_8);
        assertEquals(motivationId + ";1;" + LocalDate.now(), report);
    }
}

// Stand-in: auth-service, which is not in this project. Answers every route that EmployeesClient,
// MotivationClient and EmployeesManageAuthServiceClient call, keeping employees, motivation programs
// and documents in memory. Its own contract for the models it reads: an employee has "login",
// "password", "personnelNumber", "office"; ChangeLoginData and PrivateChangeLoginData carry "id" and
// "login"; ChangePasswordData carries "login" and "password"; SetPasswordData carries "password"; a
// motivation program may carry "userId" (default "1", the current user).
package ru.fenlenex.efr.stubs.services;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.server.init.AbstractTransportInitializer;

@Configuration
@EnableTransport("auth-service")
@EnableWebMvc
public class AuthServiceStub {

    private static final String EMPLOYEES = "employees";
    private static final String MOTIVATIONS = "motivations";
    private static final String CURRENT_USER = "1";

    public static class Initializer extends AbstractTransportInitializer {
        @Override
        protected Class<?> getConfiguration() {
            return AuthServiceStub.class;
        }
    }

    @Bean
    public InMemoryStore store() {
        return new InMemoryStore();
    }

    @RestController
    @RequestMapping("/auth/v1")
    public static class Controller {
        private final InMemoryStore store;
        private Map<String, Object> syncStatus = Collections.singletonMap("status", "NOT_STARTED");

        Controller(InMemoryStore store) {
            this.store = store;
        }

        private Map<String, Object> employee(Object id) {
            Map<String, Object> employee = store.get(EMPLOYEES, id);
            if (Boolean.TRUE.equals(employee.get("deleted"))) {
                throw new InMemoryStore.NotFound("employee " + id);
            }
            return employee;
        }

        private List<Map<String, Object>> employees(Map<String, Object> filter, boolean withDeleted) {
            return store.find(EMPLOYEES, InMemoryStore.matching(filter)
                    .and(item -> withDeleted || !Boolean.TRUE.equals(item.get("deleted"))));
        }

        @PostMapping({"/employees", "/private/employee"})
        Map<String, Object> createEmployee(@RequestBody Map<String, Object> employee) {
            return Collections.singletonMap("id", store.create(EMPLOYEES, "id", employee, "login").get("id"));
        }

        @GetMapping({"/employees/{id}", "/private/employees/{id}"})
        Map<String, Object> getEmployee(@PathVariable Long id) {
            return employee(id);
        }

        @GetMapping("/private/employee")
        Map<String, Object> getEmployeeByLogin(@RequestParam String login) {
            return store.findOne(EMPLOYEES, item -> login.equals(item.get("login")) && !Boolean.TRUE.equals(item.get("deleted")));
        }

        @GetMapping("/private/employees/personnel/{personnelNumber}")
        Map<String, Object> getEmployeeByPersonnelNumber(@PathVariable String personnelNumber, @RequestParam(required = false) String office) {
            Map<String, Object> example = new java.util.HashMap<>();
            example.put("personnelNumber", personnelNumber);
            example.put("office", office);
            return employees(example, false).stream().findFirst().orElseThrow(() -> new InMemoryStore.NotFound(personnelNumber));
        }

        @PutMapping({"/employees/{id}", "/private/employees/{id}"})
        void updateEmployee(@PathVariable Long id, @RequestBody Map<String, Object> changes) {
            employee(id);
            store.update(EMPLOYEES, id, changes);
        }

        @PostMapping("/private/user/{id}/update")
        void updateUser(@PathVariable Long id, @RequestBody Map<String, Object> changes) {
            updateEmployee(id, changes);
        }

        @DeleteMapping("/employees/{id}")
        void deleteEmployee(@PathVariable Long id) {
            employee(id).put("deleted", true);
        }

        @PutMapping("/employees")
        Page<Map<String, Object>> listEmployees(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size,
                                                @RequestParam(defaultValue = "false") boolean hasFilter,
                                                @RequestBody(required = false) Map<String, Object> filter) {
            return InMemoryStore.page(employees(hasFilter ? filter : null, false), page, size);
        }

        @GetMapping("/private/employees")
        List<Map<String, Object>> listEmployees(@RequestBody(required = false) Map<String, Object> filter) {
            return employees(filter, false);
        }

        @GetMapping("/private/employees/all")
        List<Map<String, Object>> listAllEmployees() {
            return employees(null, true);
        }

        @PostMapping("/employees/{id}/lock")
        void lock(@PathVariable Long id, @RequestBody Map<String, Object> lock) {
            employee(id).putAll(lock);
            employee(id).put("locked", true);
        }

        @PostMapping("/employees/{id}/unlock")
        void unlock(@PathVariable Long id) {
            employee(id).put("locked", false);
        }

        @PostMapping({"/changeLogin", "/private/changeLogin"})
        void changeLogin(@RequestBody Map<String, Object> change) {
            Object login = change.get("login");
            if (!employees(Collections.singletonMap("login", login), true).isEmpty()) {
                throw new InMemoryStore.Conflict("login " + login);
            }
            employee(change.get("id")).put("login", login);
        }

        @PostMapping("/changePassword")
        void changePassword(@RequestBody Map<String, Object> change) {
            store.findOne(EMPLOYEES, InMemoryStore.matching(Collections.singletonMap("login", change.get("login"))))
                    .put("password", change.get("password"));
        }

        @PostMapping("/private/changePassword")
        Map<String, Object> changePasswordPrivate(@RequestBody Map<String, Object> change) {
            changePassword(change);
            return Collections.singletonMap("login", change.get("login"));
        }

        @PostMapping("/private/setNewPassword/{userId}")
        void setPassword(@PathVariable Long userId, @RequestBody Map<String, Object> password) {
            employee(userId).put("password", password.get("password"));
        }

        @GetMapping("/resetPassword/{id}")
        void resetPassword(@PathVariable Long id) {
            employee(id).put("password", null);
        }

        @GetMapping("/private/client/resetPassword/{id}")
        void resetClientPassword(@PathVariable Long id, @RequestParam String password) {
            employee(id).put("password", password);
        }

        @GetMapping("/employees/import/sync")
        synchronized Map<String, Object> sync() {
            Map<String, Object> status = new java.util.LinkedHashMap<>();
            status.put("status", "COMPLETED");
            status.put("employees", employees(null, false).size());
            syncStatus = status;
            return status;
        }

        @GetMapping("/employees/import/sync/status")
        synchronized Map<String, Object> syncStatus() {
            return syncStatus;
        }

        private Map<String, Object> latest(String userId) {
            List<Map<String, Object>> versions = store.find(MOTIVATIONS, item -> userId.equals(String.valueOf(item.get("userId"))));
            if (versions.isEmpty()) {
                throw new InMemoryStore.NotFound("motivation of " + userId);
            }
            return versions.get(versions.size() - 1);
        }

        @PostMapping("/motivation")
        Map<String, Object> postMotivation(@RequestBody Map<String, Object> program) {
            program.putIfAbsent("userId", CURRENT_USER);
            program.put("date", LocalDate.now().toString());
            return store.create(MOTIVATIONS, "motivationId", program, null);
        }

        @GetMapping("/motivation")
        Map<String, Object> getMotivation() {
            return latest(CURRENT_USER);
        }

        @GetMapping("/motivation/hide-window")
        Boolean hideWindow() {
            return !store.find(MOTIVATIONS, item -> CURRENT_USER.equals(String.valueOf(item.get("userId")))).isEmpty();
        }

        @GetMapping("/motivation/print")
        byte[] print() {
            return String.valueOf(getMotivation()).getBytes(StandardCharsets.UTF_8);
        }

        @PostMapping("/motivation/{documentType}/attach-document")
        String attach(@PathVariable String documentType, @RequestParam("content") MultipartFile content) throws java.io.IOException {
            Object motivationId = getMotivation().get("motivationId");
            store.putContent(motivationId + "/" + documentType, content.getBytes());
            return motivationId + "/" + documentType;
        }

        @GetMapping("/motivation/{documentType}/attach-document")
        byte[] attached(@PathVariable String documentType) {
            return store.getContent(getMotivation().get("motivationId") + "/" + documentType);
        }

        @GetMapping("/motivation/{motivationId}/get-document/{documentType}")
        byte[] document(@PathVariable Long motivationId, @PathVariable String documentType) {
            return store.getContent(motivationId + "/" + documentType);
        }

        @GetMapping("/motivation/{userId}/get-latest")
        Map<String, Object> adminLatest(@PathVariable String userId) {
            return latest(userId);
        }

        @GetMapping("/motivation/{userId}/get-hystory-list")
        Map<String, Object> adminHistory(@PathVariable String userId) {
            return Collections.singletonMap("items", store.find(MOTIVATIONS, item -> userId.equals(String.valueOf(item.get("userId")))));
        }

        @PostMapping("/motivation/{motivationId}/edit")
        void adminEdit(@PathVariable Long motivationId, @RequestBody Map<String, Object> settings) {
            store.update(MOTIVATIONS, motivationId, settings);
        }

        @GetMapping("/motivation/report")
        byte[] report(@RequestParam(required = false) String startDate, @RequestParam(required = false) String endDate) {
            String report = store.find(MOTIVATIONS, item -> (startDate == null || startDate.compareTo((String) item.get("date")) <= 0)
                    && (endDate == null || endDate.compareTo((String) item.get("date")) >= 0)).stream()
                    .map(item -> item.get("motivationId") + ";" + item.get("userId") + ";" + item.get("date"))
                    .collect(Collectors.joining("\n"));
            return report.getBytes(StandardCharsets.UTF_8);
        }
    }
}

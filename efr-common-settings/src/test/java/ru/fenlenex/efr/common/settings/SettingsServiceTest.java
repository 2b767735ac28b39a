/*
 * Runs the settings service in an embedded Tomcat over an in-memory H2 database prepared before
 * deploy. A separate client context uses ExtendedSettingsClient over the transport bus. The tests
 * check that HTTP and bus calls share one store, and they also cover paging and sorting, typed
 * values and defaults, and operation log lines captured from the console. The last test checks
 * that the enableExtendModeLogging setting switches the client's extended logging. All tests write
 * to the same store for the whole class, so each uses its own keys.
 */
package ru.fenlenex.efr.common.settings;

import static org.awaitility.Awaitility.await;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.common.settings.annotations.EnableSettings;
import ru.fenlenex.efr.common.utilities.hibernate.annotations.EnableHibernateJpa;
import ru.fenlenex.efr.common.utilities.rest.RestPageImpl;
import ru.fenlenex.efr.infrastructure.logging.annotations.EnableLogging;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationMode;
import ru.fenlenex.efr.infrastructure.logging.api.services.OperationLogService;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.OperationLogLevelResolver;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.client.impl.HttpMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.HttpUriBuilder;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;
import ru.fenlenex.efr.settings.annotation.EnableSettingsClient;
import ru.fenlenex.efr.settings.client.ExtendedSettingsClient;
import ru.fenlenex.efr.settings.logging.annotations.EnableSettingsClientLoggingConfiguration;
import ru.fenlenex.efr.settings.model.Setting;

public class SettingsServiceTest {

    static final String SERVICE = "common-settings-app";
    /**
     * Collects lines of the EFRLog4JTransport log from class load onward. awaitConsole and the
     * logging tests search these lines.
     */
    private static final List<String> CONSOLE = TestHosts.captureLog("EFRLog4JTransport");

    private static Tomcat tomcat;
    private static String url;
    private static AnnotationConfigApplicationContext client;
    private static ExtendedSettingsClient settings;

    @Configuration
    @EnableTransport(SERVICE)
    @EnableWebMvc
    @EnableHibernateJpa
    @EnableSettings
    @EnableLogging
    public static class ServiceConfig {
    }

    @Configuration
    @EnableTransport("settings-test-client")
    @EnableSettingsClient
    @EnableLogging
    @EnableSettingsClientLoggingConfiguration
    public static class ClientConfig {
    }

    @BeforeClass
    public static void start() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the table and the 'preset' row are still there for the service.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + SERVICE + ";DB_CLOSE_DELAY=-1", "sa", "")) {
            // The columns match SettingEntity: the key is the primary key, and value and
            // description are up to 4000 characters.
            connection.createStatement().execute("create table efr_setting (setting_key varchar(255) primary key, "
                    + "setting_value varchar(4000), description varchar(4000))");
            connection.createStatement().execute("insert into efr_setting values ('preset', 'stored', null)");
        }
        tomcat = TestHosts.startTomcat();
        url = TestHosts.url(tomcat, TestHosts.deploy(tomcat, SERVICE, ServiceConfig.class, "java:comp/env/jdbc/settings"));
        client = new AnnotationConfigApplicationContext(ClientConfig.class);
        settings = client.getBean(ExtendedSettingsClient.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        client.close();
        TestHosts.stop(tomcat);
    }

    private static Setting setting(String key, String value) {
        Setting setting = new Setting();
        setting.setKey(key);
        setting.setValue(value);
        return setting;
    }

    /**
     * A blocking HTTP exchange that waits up to 10 seconds for the response.
     */
    private static <T> ResponseEntity<T> http(RequestEntity<?> request, Class<T> type) throws Exception {
        return HttpMicroServiceTemplate.create().exchange(request, type).get(10, TimeUnit.SECONDS);
    }

    private static URI uri(String path) {
        return HttpUriBuilder.fromUriString(url).path(path).build();
    }

    /**
     * fail() throws an AssertionError, which the catch does not take, so a call that returns
     * normally fails the test. Only 4xx errors are caught, so a 5xx error propagates.
     */
    private static void expectStatus(HttpStatus status, Runnable call) {
        try {
            call.run();
            fail();
        } catch (HttpClientErrorException e) {
            assertEquals(status, e.getStatusCode());
        }
    }

    @Test
    public void crudOverHttpAndBusShareTheStore() throws Exception {
        // Created over HTTP and then read over the bus, which shows that both paths reach the same
        // store.
        ResponseEntity<Setting> created = http(RequestEntity.post(uri("/settings")).body(setting("http-key", "v1")), Setting.class);
        assertEquals(HttpStatus.CREATED, created.getStatusCode());
        assertEquals("v1", created.getBody().getValue());
        assertEquals("v1", settings.getSetting("http-key", 10).getValue());

        settings.createSetting(setting("bus-key", "значение"), 10);
        assertEquals("значение", http(RequestEntity.get(uri("/settings/bus-key")).build(), Setting.class).getBody().getValue());
        assertEquals("значение", settings.getSettingValue("bus-key", 10).getValue());
        // Creating an existing key must give 400 with a body naming an invalid setting key, and a
        // null key also gives 400.
        try {
            settings.createSetting(setting("bus-key", "again"), 10);
            fail();
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.BAD_REQUEST, e.getStatusCode());
            assertThat(e.getResponseBodyAsString(), containsString("Некорректный ключ настройки"));
        }
        expectStatus(HttpStatus.BAD_REQUEST, () -> settings.createSetting(setting(null, "x"), 10));

        assertEquals("v2", settings.editSetting("http-key", setting("http-key", "v2"), 10).getValue());
        // Editing a missing key gives 404, and a body key that differs from the path key gives
        // 400.
        expectStatus(HttpStatus.NOT_FOUND, () -> settings.editSetting("nothing", setting("nothing", "x"), 10));
        expectStatus(HttpStatus.BAD_REQUEST, () -> settings.editSetting("http-key", setting("other", "x"), 10));

        // After the delete, both a read and a second delete give 404.
        settings.deleteSetting("http-key", 10);
        expectStatus(HttpStatus.NOT_FOUND, () -> settings.getSetting("http-key", 10));
        expectStatus(HttpStatus.NOT_FOUND, () -> settings.deleteSetting("http-key", 10));
    }

    @Test
    public void listIsPagedAndSorted() {
        // Other tests and the preset row also sit in the store, so the total is not fixed. The
        // test first reads all keys in ascending order and compares against that list. For
        // example, ascending [a,b,c,d,e] reversed is [e,d,c,b,a], and page 1 of size 2 in
        // descending order is indices 2 to 3, [c,b]. The preset plus these three keys make at
        // least four, so subList(2, 4) always fits.
        for (String key : new String[]{"list-a", "list-b", "list-c"}) {
            settings.createSetting(setting(key, key), 10);
        }
        List<String> all = settings.listSettings(new PageRequest(0, 100, new Sort(Sort.Direction.ASC, "key")), 10)
                .getContent().stream().map(Setting::getKey).collect(Collectors.toList());
        RestPageImpl<Setting> page = settings.listSettings(new PageRequest(1, 2, new Sort(Sort.Direction.DESC, "key")), 10);
        assertEquals(1, page.getNumber());
        assertEquals(2, page.getSize());
        assertEquals(all.size(), page.getTotalElements());
        Collections.reverse(all);
        assertEquals(all.subList(2, 4), page.getContent().stream().map(Setting::getKey).collect(Collectors.toList()));
    }

    @Test
    public void typedValuesAndDefaults() {
        settings.createSetting(setting("typed-flag", "true"), 10);
        assertTrue(settings.getBooleanSettingValue("typed-flag", 10));
        // "fresh" is never created in this class, yet it reads as 42 with a default description,
        // so a default is in place for that key.
        assertEquals(Long.valueOf(42), settings.getLongSettingValue("fresh", 10));
        assertEquals("Загружена по умолчанию", settings.getSetting("fresh", 10).getDescription());
        // "preset" comes from the SQL insert in start, not from any client call.
        assertEquals("stored", settings.getStringSettingValue("preset", 10));
    }

    @Test
    public void everyCallWritesOperationLog() {
        // One call succeeds and one gets 404. Each must leave a log line with its templated
        // operation key and its state.
        settings.getSetting("preset", 10);
        expectStatus(HttpStatus.NOT_FOUND, () -> settings.getSettingValue("missing-key", 10));
        awaitConsole("\"operationKey\":\"{basePath}/settings/{key}\"", "\"operationState\":\"SUCCESS\"");
        awaitConsole("\"operationKey\":\"{basePath}/settings/{key}/value\"", "\"operationState\":\"CLIENT_ERROR\"");
    }

    @Test
    public void globalSettingSwitchesExtendedLoggingInClient() {
        OperationLogLevelResolver resolver = client.getBean(OperationLogLevelResolver.class);
        OperationLogService operationLog = client.getBean(OperationLogService.class);
        // Each call builds a fresh PASSIVE entry with key "extended-check", so the level is
        // resolved for the same kind of entry every time.
        Supplier<OperationLogEntry> entry = () -> {
            OperationLogEntry e = operationLog.startLogging();
            e.setOperationKey("extended-check");
            e.setOperationMode(OperationMode.PASSIVE);
            return e;
        };
        settings.createSetting(setting("enableExtendModeLogging", "true"), 10);
        // The client picks up the setting change only after some delay, so the resolver is polled
        // for up to 10 seconds until it reports ON.
        await().atMost(10, TimeUnit.SECONDS).until(() -> resolver.getEffectiveLevel(entry.get()) == LogLevelResolver.Level.ON);
        OperationLogEntry logged = entry.get();
        logged.setOperationDescription("extended-on");
        operationLog.log(logged);
        awaitConsole("extended-on");

        settings.editSetting("enableExtendModeLogging", setting("enableExtendModeLogging", "false"), 10);
        // After the switch back to false, the level returns to DEFAULT. The passive "extended-off"
        // entry must then not reach the console, while the ACTIVE control entry must.
        await().atMost(10, TimeUnit.SECONDS).until(() -> resolver.getEffectiveLevel(entry.get()) == LogLevelResolver.Level.DEFAULT);
        OperationLogEntry skipped = entry.get();
        skipped.setOperationDescription("extended-off");
        operationLog.log(skipped);
        OperationLogEntry control = entry.get();
        control.setOperationMode(OperationMode.ACTIVE);
        control.setOperationDescription("extended-control");
        operationLog.log(control);
        // The control entry is logged after the skipped one. Waiting for it first gives the
        // earlier entry the same chance to appear before its absence is checked.
        awaitConsole("extended-control");
        assertFalse(CONSOLE.stream().anyMatch(line -> line.contains("extended-off")));
    }

    /**
     * Waits up to 10 seconds for a single captured line that contains every part, not parts spread
     * over several lines.
     */
    private static void awaitConsole(String... parts) {
        await().atMost(10, TimeUnit.SECONDS).until(() -> CONSOLE.stream()
                .anyMatch(line -> java.util.Arrays.stream(parts).allMatch(line::contains)));
    }
}

/*
 * End-to-end test of MockRestRule against a running service. @BeforeClass starts Tomcat, deploys
 * ThingsController under SERVICE and publishes the connector's port in the test.tomcat.port system
 * property. SpringJUnit4ClassRunner then builds TestConfig and injects the rule. The single test
 * creates, updates, reads and deletes one thing, reads it again, then sends a Base64-encoded
 * header. TRANSPORTS gets one entry per run of that test, and @AfterClass requires exactly two, so
 * the rule must run the test twice.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static ru.fenlenex.efr.test.infrastructure.transport.rest.matchers.MockRestResultMatchers.content;
import static ru.fenlenex.efr.test.infrastructure.transport.rest.matchers.MockRestResultMatchers.header;
import static ru.fenlenex.efr.test.infrastructure.transport.rest.matchers.MockRestResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;
import ru.fenlenex.efr.test.infrastructure.transport.rest.config.AbstractTestConfiguration;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = MockRestTest.TestConfig.class)
public class MockRestTest {

    static final String SERVICE = "rest-test-service";
    private static final ParameterizedTypeReference<Map<String, String>> MAP =
            new ParameterizedTypeReference<Map<String, String>>() { };
    /**
     * Shared by both runs: its size gives each run a distinct id and is checked at class end.
     */
    private static final List<String> TRANSPORTS = new ArrayList<>();
    private static Tomcat tomcat;

    @RestController
    public static class ThingsController {
        /**
         * One map for the single deployed controller, shared by both runs, which is why each run
         * uses its own id.
         */
        private final Map<String, String> things = new ConcurrentHashMap<>();

        @GetMapping("/things/{id}")
        ResponseEntity<Map<String, String>> get(@PathVariable String id) {
            String name = things.get(id);
            // A missing id gives 404 with an explicit JSON content type and a message body; for id
            // t0 that body is {"message":"no t0"}. A present id gives 200 with {"name": ...}.
            return name == null
                    ? ResponseEntity.status(HttpStatus.NOT_FOUND).contentType(MediaType.APPLICATION_JSON)
                    .body(Collections.singletonMap("message", "no " + id))
                    : ResponseEntity.ok(Collections.singletonMap("name", name));
        }

        @PostMapping("/things/{id}")
        ResponseEntity<Void> create(@PathVariable String id, @RequestBody Map<String, String> body) {
            // ConcurrentHashMap rejects null values, so a body without name makes put throw
            // instead of storing anything.
            things.put(id, body.get("name"));
            return ResponseEntity.status(HttpStatus.CREATED).header("Location", "/things/" + id).build();
        }

        @PutMapping("/things/{id}")
        Map<String, String> update(@PathVariable String id, @RequestBody Map<String, String> body) {
            things.put(id, body.get("name"));
            // Returns the request body unchanged, not the stored state.
            return body;
        }

        @DeleteMapping("/things/{id}")
        ResponseEntity<Void> delete(@PathVariable String id) {
            // Removing an absent id is ignored, so this always answers 204.
            things.remove(id);
            return ResponseEntity.noContent().build();
        }

        @GetMapping("/principal")
        String principal(@RequestHeader("X-Principal") String encoded) {
            // Decodes the Base64 header as UTF-8 text and returns that text as the body.
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        }
    }

    @Configuration
    @EnableTransport(SERVICE)
    @EnableWebMvc
    public static class ServiceConfig {
        @Bean
        public ThingsController thingsController() {
            return new ThingsController();
        }
    }

    @Configuration
    public static class TestConfig extends AbstractTestConfiguration {
        @Override
        protected String getTestAppName() {
            return SERVICE;
        }
    }

    @Autowired
    @Rule
    public MockRestRule mockRest;

    @BeforeClass
    public static void start() throws Exception {
        tomcat = TestHosts.startTomcat();
        TestHosts.deploy(tomcat, SERVICE, ServiceConfig.class, null);
        // Set in @BeforeClass, before the runner loads TestConfig for the first test instance.
        System.setProperty("test.tomcat.port", String.valueOf(tomcat.getConnector().getLocalPort()));
    }

    @AfterClass
    public static void stop() throws Exception {
        assertEquals(2, TRANSPORTS.size());
        TestHosts.stop(tomcat);
    }

    @Test
    public void crudThroughEachTransport() throws Exception {
        // Computed before the add below, so the first run uses t0 and the second uses t1.
        String id = "t" + TRANSPORTS.size();
        // Only the number of these strings is checked, at class end.
        TRANSPORTS.add(mockRest.init().toString());
        // POST stores the name and must answer 201 with a Location built from the same id.
        mockRest.init().path("/things/{id}").variable("id", id).post(Collections.singletonMap("name", "Ёж"), Void.class)
                .andExpect(status().isCreated())
                .andExpect(header().location(is("/things/" + id)));
        mockRest.init().path("/things/{id}").variable("id", id).put(Collections.singletonMap("name", "Уж"), MAP)
                .andExpect(status().isOk());
        // Must return the PUT's value, which shows the update replaced the POSTed one.
        mockRest.init().path("/things/{id}").variable("id", id).get(MAP)
                .andExpect(content().body(hasEntry("name", "Уж")));
        mockRest.init().path("/things/{id}").variable("id", id).delete().andExpect(status().isNoContent());
        // After delete, the same id must yield the controller's 404 body.
        mockRest.init().path("/things/{id}").variable("id", id).get(MAP)
                .andExpect(status().isNotFound())
                .andExpect(content().body(hasEntry("message", "no " + id)));
        // The header value is a one-element list, and the decoded text must be that list's JSON
        // array form.
        mockRest.init().path("/principal").encodedHeader("X-Principal", Collections.singletonList("Пётр"))
                .get(String.class)
                .andExpect(content().body(is("[\"Пётр\"]")));
    }
}

/*
 * Integration test of the logging module over the JMS transport. @BeforeClass starts an embedded
 * Tomcat and deploys two contexts into it: SERVICE, with transport, web MVC and logging, and
 * PARTNER, with transport and web MVC only. It then builds a client context with transport alone.
 * Each test sends requests through the client's MicroServiceTemplate by way of get, then checks
 * the JSON reply, messages read from the log queue, or JSON lines found in CONSOLE by
 * awaitConsole. The static tomcat, service and client fields are shared by every test. CONSOLE
 * keeps lines across tests, so each test searches for text that only it produces.
 */
package ru.fenlenex.efr.infrastructure.logging;

import static org.awaitility.Awaitility.await;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.greaterThan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.infrastructure.logging.annotations.EnableLogging;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationMode;
import ru.fenlenex.efr.infrastructure.logging.api.services.OperationLogService;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.Data;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.spi.services.ConsumerLogInfoProvider;
import ru.fenlenex.efr.infrastructure.transport.ApplicationInfo;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;

public class LoggingTest {

    static final String SERVICE = "logging-test-service";
    static final String PARTNER = "logging-test-partner";
    /**
     * List filled by TestHosts.captureLog for the name EFRLog4JTransport. awaitConsole polls it
     * and parses matching lines as JSON, so those lines are expected to be JSON objects.
     */
    private static final List<String> CONSOLE = TestHosts.captureLog("EFRLog4JTransport");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static Tomcat tomcat;
    /**
     * Kept so the first test can look up SERVICE's ApplicationInfo bean and compare its node with
     * the logged one.
     */
    private static org.apache.catalina.Context service;
    /**
     * Its MicroServiceTemplate sends every request the tests make to SERVICE.
     */
    private static AnnotationConfigApplicationContext client;

    /**
     * Deployed only in SERVICE, where logging is enabled. Its handlers give the tests an operation
     * entry, a log4j error and an outgoing call to PARTNER.
     */
    @RestController
    public static class LoggingController {
        private final OperationLogService operationLogService;
        private final MicroServiceExchangeTemplateFactory factory;

        public LoggingController(OperationLogService operationLogService, MicroServiceExchangeTemplateFactory factory) {
            this.operationLogService = operationLogService;
            this.factory = factory;
        }

        @GetMapping("/operation")
        OperationLogEntry operation(@RequestParam String key, @RequestParam OperationMode mode) {
            // The entry returned by startLogging already carries the request's context. The first
            // test reads sessionId, operationId, ip, loggingSystem and node from the returned
            // JSON, and this method sets none of them.
            OperationLogEntry entry = operationLogService.startLogging();
            entry.setOperationKey(key);
            entry.setOperationMode(mode);
            // Logged only after key and mode are set. The JMS test expects the key back as
            // objectDesc in the queued message.
            operationLogService.log(entry);
            return entry;
        }

        @GetMapping("/fail")
        Map<String, String> fail() {
            // Logged through log4j with a throwable attached. The console test expects a line with
            // this logger name, ERROR level, this message, and the exception text in detail.
            Logger.getLogger("ru.fenlenex.efr.test.Failing").error("сбой", new IllegalStateException("причина"));
            return java.util.Collections.emptyMap();
        }

        @GetMapping("/partner")
        Map<String, String> partner() throws Exception {
            // Blocks up to 10 seconds for PARTNER's reply. A timeout propagates as an exception,
            // so the request fails instead of returning a partial map. The body is the header map
            // the partner received, so the caller sees which context headers the outgoing call
            // carried.
            return factory.<Void, Map<String, String>>service(PARTNER).path("/headers").method(HttpMethod.GET)
                    .exchange(new ParameterizedTypeReference<Map<String, String>>() { }).get(10, TimeUnit.SECONDS).getBody();
        }
    }

    @RestController
    public static class HeadersController {
        @GetMapping("/headers")
        Map<String, String> headers(@RequestHeader Map<String, String> headers) {
            // Keeps only headers whose name starts with efr-, so the reply shows just the context
            // headers that reached the partner.
            return headers.entrySet().stream().filter(e -> e.getKey().startsWith("efr-"))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }
    }

    @Configuration
    @EnableTransport(SERVICE)
    @EnableWebMvc
    @EnableLogging
    public static class ServiceConfig {
        @Bean
        public LoggingController loggingController(OperationLogService operationLogService,
                                                   MicroServiceExchangeTemplateFactory factory) {
            return new LoggingController(operationLogService, factory);
        }
    }

    @Configuration
    @EnableTransport(PARTNER)
    @EnableWebMvc
    public static class PartnerConfig {
        @Bean
        public HeadersController headersController() {
            return new HeadersController();
        }
    }

    @Configuration
    @EnableTransport("logging-test-client")
    public static class ClientConfig {
    }

    @BeforeClass
    public static void start() throws Exception {
        // Tomcat must be running before contexts are deployed into it. Only SERVICE's returned
        // context is kept, for the ApplicationInfo lookup.
        tomcat = TestHosts.startTomcat();
        service = TestHosts.deploy(tomcat, SERVICE, ServiceConfig.class, null);
        TestHosts.deploy(tomcat, PARTNER, PartnerConfig.class, null);
        client = new AnnotationConfigApplicationContext(ClientConfig.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        client.close();
        TestHosts.stop(tomcat);
    }

    /**
     * Sends a GET to SERVICE through the client's MicroServiceTemplate, waits at most 10 seconds,
     * and parses the body as JSON. headers are name/value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static JsonNode get(String path, String... headers) throws Exception {
        // split takes a regex, so '?' is escaped. For example, /operation?key=ctx&mode=PASSIVE
        // gives path /operation and query key=ctx&mode=PASSIVE. Without a '?' the query is null.
        String[] pathAndQuery = path.split("\\?");
        RequestEntity.HeadersBuilder<?> request = RequestEntity.get(JmsUriBuilder.service(SERVICE).path(pathAndQuery[0])
                .query(pathAndQuery.length > 1 ? pathAndQuery[1] : null).build());
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        String body = client.getBean(MicroServiceTemplate.class).exchange(request.build(), String.class)
                .get(10, TimeUnit.SECONDS).getBody();
        return MAPPER.readTree(body);
    }

    /**
     * Polls CONSOLE for up to 10 seconds until some line contains text, then parses the first such
     * line; Awaitility throws if none appears. Because CONSOLE holds lines from earlier tests,
     * text must identify a single entry.
     */
    private static JsonNode awaitConsole(String text) {
        String found = await().atMost(10, TimeUnit.SECONDS).until(
                () -> CONSOLE.stream().filter(line -> line.contains(text)).findFirst().orElse(null), line -> line != null);
        try {
            return MAPPER.readTree(found);
        } catch (Exception e) {
            // A line that is not JSON fails the test, with the line itself as the message.
            throw new AssertionError(found, e);
        }
    }

    @Test
    public void requestHeadersAndServiceFillTheLogContext() throws Exception {
        // The three efr- headers must reappear as sessionId, operationId and ip in the entry, so
        // the log context is filled from the request headers.
        JsonNode entry = get("/operation?key=ctx&mode=PASSIVE", "efr-session-id", "S1", "efr-operation-id", "O1",
                "efr-client-ip", "10.0.0.1");
        assertEquals("S1", entry.get("sessionId").asText());
        assertEquals("O1", entry.get("operationId").asText());
        assertEquals("10.0.0.1", entry.get("ip").asText());
        ApplicationInfo info = TestHosts.bean(service, ApplicationInfo.class);
        // loggingSystem must equal the name given to @EnableTransport on SERVICE, and node must
        // equal that context's ApplicationInfo node.
        assertEquals(SERVICE, entry.get("loggingSystem").asText());
        assertEquals(info.getApplicationNode(), entry.get("node").asText());
        // Without headers an operation id must still be generated. The only check on it is a
        // length above 10 characters.
        JsonNode generated = get("/operation?key=ctx&mode=PASSIVE");
        assertThat(generated.get("operationId").asText().length(), greaterThan(10));
    }

    @Test
    public void operationLogIsSentToJmsOnlyWhenItsLevelResolvesOn() throws Exception {
        get("/operation?key=hidden&mode=ACTIVE");
        get("/operation?key=plain&mode=PASSIVE");
        get("/operation?key=visible&mode=PASSIVE");
        get("/operation?key=active&mode=ACTIVE");
        // create=false connects to an in-JVM broker named efr-test that must already exist, rather
        // than starting a new one, so the test reads from the broker the service sends to.
        JmsTemplate jms = new JmsTemplate(new ActiveMQConnectionFactory(
                "vm://efr-test?create=false"));
        // Each receive waits up to 10 seconds and returns null if nothing arrives.
        jms.setReceiveTimeout(10000);
        // Of the four requests, the first two messages must be those for visible and then active.
        // Entries for hidden and plain therefore must not be queued ahead of them.
        JsonNode first = MAPPER.readTree(((TextMessage) jms.receive("EFR-LOG-QUEUE")).getText());
        assertEquals("visible", first.get("objectDesc").asText());
        assertEquals(SERVICE, first.get("appDesc").asText());
        assertNotNull(first.get("id").asText());
        JsonNode second = MAPPER.readTree(((TextMessage) jms.receive("EFR-LOG-QUEUE")).getText());
        assertEquals("active", second.get("objectDesc").asText());
        // content holds the whole entry as JSON text, checked here for its operationMode.
        assertThat(second.get("content").asText(), containsString("\"operationMode\":\"ACTIVE\""));
    }

    @Test
    public void clearOfARestoredContextIsNotDecidedByAnotherThreadsRestore() throws Exception {
        // A LogContext with an empty first argument and a consumer provider. getConsumerName is
        // expected to give last name, a space, then first name, leaving out the null middle name.
        LogContext context = new LogContext(Optional.empty(), Optional.of(new ConsumerLogInfoProvider() {
            public String getId() { return "7"; }
            public String getFirstName() { return "Иван"; }
            public String getMiddleName() { return null; }
            public String getLastName() { return "Иванов"; }
        }));
        // Two snapshots of the same state. other is restored on a separate thread, which is joined
        // before this thread restores own, so the two restores never overlap.
        Data other = context.serialize();
        Data own = context.serialize();
        Thread thread = new Thread(other::deserialize);
        thread.start();
        thread.join();
        own.deserialize();
        // After clear(own) the consumer name must still be available, so the other thread's
        // restore must not change what clearing own does on this thread.
        context.clear(own);
        assertEquals("Иванов Иван", context.getConsumerName());
    }

    @Test
    public void log4jErrorBecomesSystemLogEntryOnConsole() throws Exception {
        get("/fail");
        JsonNode entry = awaitConsole("ru.fenlenex.efr.test.Failing");
        assertEquals("ERROR", entry.get("level").asText());
        assertEquals("сбой", entry.get("message").asText());
        assertThat(entry.get("detail").asText(), containsString("IllegalStateException: причина"));
    }

    @Test
    public void callToAnotherServiceIsLoggedAndCarriesContextHeaders() throws Exception {
        // No efr-operation-id is sent, yet the partner must receive one, so the outgoing call adds
        // it.
        JsonNode headers = get("/partner", "efr-session-id", "S2", "efr-client-ip", "10.0.0.2");
        assertEquals("S2", headers.get("efr-session-id").asText());
        assertEquals("10.0.0.2", headers.get("efr-client-ip").asText());
        assertNotNull(headers.get("efr-operation-id"));
        // The entry for the outgoing call is found by its adjacentSystem field. exchangeType holds
        // the called path, and responseData contains S2 because the partner's reply echoes the
        // session header.
        JsonNode entry = awaitConsole("\"adjacentSystem\":\"" + PARTNER + "\"");
        assertEquals("/headers", entry.get("exchangeType").asText());
        assertEquals("S2", entry.get("sessionId").asText());
        assertThat(entry.get("responseData").asText(), containsString("S2"));
        assertThat(entry.get("duration").asLong(), org.hamcrest.Matchers.greaterThanOrEqualTo(0L));
    }
}

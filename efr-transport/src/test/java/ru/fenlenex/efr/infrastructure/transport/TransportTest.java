/*
 * Exercises the transport end to end. A service context with an echo controller and a broadcast
 * listener is deployed into embedded Tomcat, and a separate client application context calls it
 * over the bus and over plain HTTP. Tomcat, the service and the client are started once before all
 * tests and shut down after them, so they are shared. The tests cover non-ASCII path, query and
 * header values, the fluent call factory, error statuses and timeouts, broadcasts, plain HTTP and
 * multipart uploads.
 */
package ru.fenlenex.efr.infrastructure.transport;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.client.BroadcastMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.ResponsePromise;
import ru.fenlenex.efr.infrastructure.transport.client.ServerErrorHttpException;
import ru.fenlenex.efr.infrastructure.transport.client.TimeoutErrorHttpException;
import ru.fenlenex.efr.infrastructure.transport.client.impl.HttpMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.HttpUriBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.infrastructure.transport.statistics.StatisticsService;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;

public class TransportTest {

    static final String SERVICE = "transport-test-service";
    /**
     * The queue is static because the listener lives in the service's context, created by Tomcat,
     * while the assertion runs here. Its capacity is 10, and add throws IllegalStateException once
     * it is full.
     */
    static final BlockingQueue<Ping> EVENTS = new ArrayBlockingQueue<>(10);
    private static final ParameterizedTypeReference<String> STRING = new ParameterizedTypeReference<String>() { };

    private static Tomcat tomcat;
    private static Context service;
    private static AnnotationConfigApplicationContext client;

    /**
     * The broadcast payload; only its text field is checked on arrival.
     */
    public static class Ping {
        public String text;
    }

    public static class PingListener extends AbstractBroadcastEventListener<Ping> {
        public PingListener() {
            // Subscribes to events named "ping", the same name the broadcast test sends under.
            super("ping");
        }

        @Override
        public void onBroadcastEvent(Ping payload) {
            EVENTS.add(payload);
        }
    }

    @RestController
    public static class EchoController {
        @GetMapping("/items/{id}")
        ResponseEntity<String> get(@PathVariable String id, @RequestParam String q, @RequestHeader("X-Test") String header) {
            return ResponseEntity.ok().header("X-Echo", header).body(id + ":" + q);
        }

        @PostMapping("/items")
        ResponseEntity<Map<String, Object>> post(@RequestBody Map<String, Object> body) {
            return ResponseEntity.status(HttpStatus.CREATED).body(body);
        }

        @GetMapping("/status/{code}")
        ResponseEntity<String> status(@PathVariable int code) {
            // Answers with whatever status the path asks for and a body "code N", so error
            // handling can be triggered on demand.
            return ResponseEntity.status(code).body("code " + code);
        }

        @PostMapping("/upload")
        String upload(@RequestParam("content") MultipartFile content) throws Exception {
            return content.getOriginalFilename() + ":" + new String(content.getBytes(), "UTF-8");
        }
    }

    /**
     * Transport under SERVICE together with Web MVC puts the echo controller behind the dispatcher
     * servlet that receives bus requests.
     */
    @Configuration
    @EnableTransport(SERVICE)
    @EnableWebMvc
    public static class ServiceConfig {
        @Bean
        public EchoController echoController() {
            return new EchoController();
        }

        @Bean
        public PingListener pingListener() {
            return new PingListener();
        }
    }

    /**
     * A client with its own transport name and no controllers; it only sends.
     */
    @Configuration
    @EnableTransport("transport-test-client")
    public static class ClientConfig {
    }

    @BeforeClass
    public static void start() throws Exception {
        // The order matters: Tomcat, which also starts the broker, comes first, then the service
        // deployment, then the client context.
        tomcat = TestHosts.startTomcat();
        service = TestHosts.deploy(tomcat, SERVICE, ServiceConfig.class, null);
        client = new AnnotationConfigApplicationContext(ClientConfig.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The client is closed before Tomcat stops.
        client.close();
        TestHosts.stop(tomcat);
    }

    private static MicroServiceTemplate template() {
        return client.getBean(MicroServiceTemplate.class);
    }

    @Test
    public void controllerIsServedOverTheBus() throws Exception {
        // The request counter is read from the service's own web context, so the check shows that
        // the bus call was counted there exactly once.
        StatisticsService statistics = TestHosts.bean(service, StatisticsService.class);
        long before = statistics.getStatistic().getRequestsCount();
        // A Cyrillic path variable and a query value containing a space and "&" test encoding on
        // the client and decoding on the server. Expected result: id "ёлка" and q "a b&c" come
        // back as "ёлка:a b&c".
        URI uri = JmsUriBuilder.service(SERVICE).path("/items/{id}").variable("id", "ёлка")
                .param("q", "a b&c").build();
        ResponseEntity<String> response = template().exchange(
                RequestEntity.get(uri).header("X-Test", "заголовок").build(), String.class).get(10, TimeUnit.SECONDS);
        assertEquals(HttpStatus.OK, response.getStatusCode());
        assertEquals("ёлка:a b&c", response.getBody());
        assertEquals("заголовок", response.getHeaders().getFirst("X-Echo"));
        assertEquals(before + 1, statistics.getStatistic().getRequestsCount());
    }

    @Test
    public void fluentCallsCarryPathQueryHeaderAndJsonBody() throws Exception {
        MicroServiceExchangeTemplateFactory factory = client.getBean(MicroServiceExchangeTemplateFactory.class);
        // The number 5 given as a path variable becomes the segment "5", so the echo is "5:z".
        ResponseEntity<String> read = factory.<Void, String>service(SERVICE).path("/items/{id}")
                .pathVariable("id", 5).queryParameter("q", "z").header("X-Test", "t").method(HttpMethod.GET)
                .exchange(STRING).get(10, TimeUnit.SECONDS);
        assertEquals("5:z", read.getBody());
        // A JSON map with a Cyrillic value is sent by POST and comes back unchanged with status
        // 201.
        ResponseEntity<Map<String, Object>> created = factory.<Map<String, Object>, Map<String, Object>>service(SERVICE)
                .path("/items").method(HttpMethod.POST).contentType(MediaType.APPLICATION_JSON_UTF8)
                .exchange(Collections.singletonMap("name", "Иван"), new ParameterizedTypeReference<Map<String, Object>>() { })
                .get(10, TimeUnit.SECONDS);
        assertEquals(HttpStatus.CREATED, created.getStatusCode());
        assertEquals("Иван", created.getBody().get("name"));
    }

    @Test
    public void errorStatusesBecomeExceptionsAndSilenceTimesOut() {
        try {
            // A 404 from the service becomes HttpClientErrorException, and the response body is
            // kept in it.
            ResponsePromise.of(template().exchange(RequestEntity.get(
                    JmsUriBuilder.service(SERVICE).path("/status/404").build()).build(), STRING)).get(10);
            fail();
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.NOT_FOUND, e.getStatusCode());
            assertEquals("code 404", e.getResponseBodyAsString());
        }
        try {
            // A 503 is mapped to the ServiceUnavailable subclass of ServerErrorHttpException.
            ResponsePromise.of(template().exchange(RequestEntity.get(
                    JmsUriBuilder.service(SERVICE).path("/status/503").build()).build(), STRING)).get(10);
            fail();
        } catch (ServerErrorHttpException e) {
            assertThat(e, instanceOf(ServerErrorHttpException.ServiceUnavailable.class));
        }
        try {
            // Nothing listens on this service name, so the shorter wait expires and the error
            // wraps a TimeoutException.
            ResponsePromise.of(template().exchange(RequestEntity.get(
                    JmsUriBuilder.service("nobody-listens").path("/x").build()).build(), STRING)).get(1);
            fail();
        } catch (TimeoutErrorHttpException e) {
            assertThat(e.getCause(), instanceOf(java.util.concurrent.TimeoutException.class));
        }
    }

    @Test
    public void broadcastReachesListenerOfAnotherContext() throws Exception {
        Ping ping = new Ping();
        ping.text = "привет";
        // poll returns null if nothing arrives within 10 seconds, and dereferencing it then fails
        // the test.
        client.getBean(BroadcastMicroServiceTemplate.class).sendEvent("ping", ping);
        assertEquals("привет", EVENTS.poll(10, TimeUnit.SECONDS).text);
    }

    @Test
    public void sameApiOverPlainHttp() throws Exception {
        // The URL uses the port Tomcat actually bound and the service's context path. The same
        // controller is then called without the bus.
        URI uri = HttpUriBuilder.fromUriString(TestHosts.url(tomcat, service)).path("/items/{id}")
                .variable("id", "7").param("q", "w").build();
        ResponseEntity<String> response = HttpMicroServiceTemplate.create()
                .exchange(RequestEntity.get(uri).header("X-Test", "h").build(), String.class).get(10, TimeUnit.SECONDS);
        assertEquals("7:w", response.getBody());
        assertEquals("h", response.getHeaders().getFirst("X-Echo"));
    }

    @Test
    public void multipartFileCrossesTheBusIntact() throws Exception {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // The override gives the part a file name, which the controller echoes back. The expected
        // result is "a.txt:файл".
        parts.add("content", new ByteArrayResource("файл".getBytes("UTF-8")) {
            @Override
            public String getFilename() {
                return "a.txt";
            }
        });
        String body = ResponsePromise.of(template().exchange(RequestEntity.post(
                JmsUriBuilder.service(SERVICE).path("/upload").build())
                .contentType(MediaType.MULTIPART_FORM_DATA).body(parts), STRING)).get(10);
        assertEquals("a.txt:файл", body);
    }
}

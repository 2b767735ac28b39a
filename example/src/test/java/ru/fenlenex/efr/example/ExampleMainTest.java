/*
 * Starts the whole example on free ports and creates a setting by an HTTP POST to the settings
 * app. It then reads the setting back through a settings client that talks over the bus, proving
 * that both paths reach the same service.
 */
package ru.fenlenex.efr.example;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;

import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.client.impl.HttpMicroServiceTemplate;
import ru.fenlenex.efr.settings.annotation.EnableSettingsClient;
import ru.fenlenex.efr.settings.client.ExtendedSettingsClient;
import ru.fenlenex.efr.settings.model.Setting;

public class ExampleMainTest {

    @Configuration
    @EnableTransport("example-test-client")
    @EnableSettingsClient
    public static class ClientConfig {
    }

    /**
     * Binds port 0, reads the port assigned, and closes the socket. The port is free at that
     * moment but could be taken again before Tomcat or the broker binds it.
     */
    private static String freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    @Test
    public void settingCreatedOverHttpIsReadOverTheBus() throws Exception {
        // Both properties must be set before start, which reads them.
        System.setProperty(ExampleMain.HTTP_PORT, freePort());
        System.setProperty(ExampleMain.BROKER_PORT, freePort());
        ExampleMain example = new ExampleMain();
        String settingsUrl = example.start().get("common-settings-app").split(" ")[0];
        try (AnnotationConfigApplicationContext client = new AnnotationConfigApplicationContext(ClientConfig.class)) {
            Setting setting = new Setting();
            setting.setKey("greeting");
            setting.setValue("привет");
            assertEquals(HttpStatus.CREATED, HttpMicroServiceTemplate.create()
                    .exchange(RequestEntity.post(URI.create(settingsUrl + "/settings")).body(setting), Setting.class)
                    .get(30, TimeUnit.SECONDS).getStatusCode());
            // The settings client runs in its own context with its own transport name, so the
            // value reaches it over the bus.
            assertEquals("привет", client.getBean(ExtendedSettingsClient.class).getStringSettingValue("greeting", 30));
        } finally {
            // stop runs even when an assertion fails, after try-with-resources has already closed
            // the client context.
            example.stop();
        }
    }
}

/*
 * Spring base configuration for REST tests that loads test-settings.<mode>.properties, where the
 * mode comes from efr.test.run.mode and falls back to "default". From that configuration it builds
 * an HTTP transport, a JMS transport and a MockRestRule that wraps both. The HTTP transport points
 * at the server URI, and the JMS transport reuses the injected MicroServiceTemplate. Subclasses
 * must supply getTestAppName, which picks both the server.uri property and the JMS service name,
 * and they may override getTestAppContextRoot.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JMSMicroServiceTemplate;
import ru.fenlenex.efr.test.infrastructure.transport.rest.MockRestRule;
import ru.fenlenex.efr.test.infrastructure.transport.rest.transports.HttpTransport;
import ru.fenlenex.efr.test.infrastructure.transport.rest.transports.JmsTransport;

/**
 * Класс создания конфигурации тестирования.
 */
@Configuration
@PropertySource("classpath:test-settings.${efr.test.run.mode:default}.properties")
@EnableTransport(AbstractTestConfiguration.TEST_APP_CLIENT)
public abstract class AbstractTestConfiguration {

    public static final String TEST_APP_CLIENT = "JUNIT-TEST-CLIENT";

    @Autowired
    private MicroServiceTemplate microServiceTemplate;

    @Autowired
    private Environment env;

    /**
     * Конфигурация HTTP транспорта.
     */
    @Bean
    public HttpTransport testHttpTransport() {
        return new HttpTransport(getServerUri());
    }

    /**
     * Конфигурация JMS транспорта.
     */
    @Bean
    public JmsTransport testJmsTransport() {
        // The injected template is cast to the JMS implementation, so bean creation fails with
        // ClassCastException if another MicroServiceTemplate is wired.
        return new JmsTransport((JMSMicroServiceTemplate) microServiceTemplate, getTestAppName());
    }

    @Bean
    public MockRestRule mockRest() {
        // Because @Configuration classes are proxied by default, these calls return the
        // container's singleton transports rather than new instances.
        return new MockRestRule(testHttpTransport(), testJmsTransport());
    }

    public final String getServerUri() {
        // For an application named "orders", the property looked up is "server.uri.orders".
        final String propertyName = String.format("server.uri.%s", getTestAppName());
        final String url = env.getProperty(propertyName);
        if (url == null) {
            // A missing property fails fast at bean creation, naming the key to add.
            throw new IllegalStateException("Задайте свойство " + propertyName +
                    " в файле test-settings.[профиль].properties");
        }
        return url + getTestAppContextRoot();
    }

    protected String getTestAppContextRoot() {
        return "";
    }

    /**
     * Возвращает имя тестируемого приложения.
     */
    protected abstract String getTestAppName();
}

/*
 * Declares the Spring configurations of the three example services that ExampleMain deploys from
 * this class. Each configuration has a nested initializer whose only task is to name that
 * configuration to AbstractTransportInitializer. All three enable transport under their own name,
 * plus Web MVC, Hibernate JPA and logging. The names passed to @EnableTransport and @EnableBPM
 * match the context paths ExampleMain deploys them under.
 */
package ru.fenlenex.efr.example;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.common.bpm.support.EnableBPM;
import ru.fenlenex.efr.common.settings.annotations.EnableSettings;
import ru.fenlenex.efr.common.utilities.hibernate.annotations.EnableHibernateJpa;
import ru.fenlenex.efr.infrastructure.logging.annotations.EnableLogging;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.server.init.AbstractTransportInitializer;
import ru.fenlenex.efr.services.auth.EmployeesManageAuthServiceClient;
import ru.fenlenex.efr.services.authorization.AuthorizationStubConfiguration;
import ru.fenlenex.efr.settings.annotation.EnableSettingsClient;
import ru.fenlenex.efr.settings.logging.annotations.EnableSettingsClientLoggingConfiguration;

/** The services of the example, each a configuration with its initializer. */
public final class Services {

    /**
     * Holds the nested configurations only and is never instantiated.
     */
    private Services() {
    }

    /**
     * The settings server: it has settings and a database, but no BPM.
     */
    @Configuration
    @EnableTransport("common-settings-app")
    @EnableWebMvc
    @EnableHibernateJpa
    @EnableSettings
    @EnableLogging
    public static class CommonSettingsApp {
        /**
         * A public static class, so the container can instantiate it. ExampleMain passes this
         * class to Spring's container initializer.
         */
        public static class Initializer extends AbstractTransportInitializer {
            @Override
            protected Class<?> getConfiguration() {
                return CommonSettingsApp.class;
            }
        }
    }

    /**
     * A BPM service that also reads settings through the settings client and imports the
     * authorization stub and the auth service client.
     */
    @Configuration
    @EnableTransport("example-service")
    @EnableWebMvc
    @EnableHibernateJpa
    @EnableBPM(serviceName = "example-service")
    @EnableLogging
    @EnableSettingsClient
    @EnableSettingsClientLoggingConfiguration
    @Import({AuthorizationStubConfiguration.class, EmployeesManageAuthServiceClient.class})
    public static class ExampleService {
        public static class Initializer extends AbstractTransportInitializer {
            @Override
            protected Class<?> getConfiguration() {
                return ExampleService.class;
            }
        }
    }

    /**
     * Configured like ExampleService but without the settings client and its logging
     * configuration.
     */
    @Configuration
    @EnableTransport("example-partner")
    @EnableWebMvc
    @EnableHibernateJpa
    @EnableBPM(serviceName = "example-partner")
    @EnableLogging
    @Import({AuthorizationStubConfiguration.class, EmployeesManageAuthServiceClient.class})
    public static class ExamplePartner {
        public static class Initializer extends AbstractTransportInitializer {
            @Override
            protected Class<?> getConfiguration() {
                return ExamplePartner.class;
            }
        }
    }
}

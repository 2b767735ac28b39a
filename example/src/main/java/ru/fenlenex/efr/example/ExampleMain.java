/*
 * Runs the example platform in one JVM. start() brings up an ActiveMQ broker on TCP, then embedded
 * Tomcat with naming enabled, and deploys six service contexts in a fixed order. Each context gets
 * its own Spring initializer, and three of them also get an in-memory H2 DataSource. start()
 * returns each service name mapped to a printable address, in deployment order. stop() closes the
 * services' Spring contexts, then Tomcat, then the broker; main registers it as a shutdown hook
 * and then blocks on Tomcat's await.
 */
package ru.fenlenex.efr.example;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.activemq.broker.BrokerService;
import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.SpringServletContainerInitializer;
import org.springframework.web.servlet.FrameworkServlet;

import ru.fenlenex.efr.infrastructure.transport.server.init.AbstractTransportInitializer;
import ru.fenlenex.efr.stubs.services.AuthServiceStub;
import ru.fenlenex.efr.stubs.services.ClientsDataServiceStub;
import ru.fenlenex.efr.stubs.services.InsuranceServiceStub;

/**
 * Starts the platform on this machine: an ActiveMQ broker and embedded Tomcat on loopback ports
 * (system properties example.broker.port, default 61616, and example.http.port, default 8080), an H2
 * database per service bound under the JNDI name of hibernate.properties, and the services.
 */
public final class ExampleMain {

    /**
     * start reads these properties, and the example test sets them before calling start.
     */
    static final String BROKER_PORT = "example.broker.port";
    static final String HTTP_PORT = "example.http.port";
    private static final String LOOPBACK = "127.0.0.1";
    /**
     * Every service with a database binds its H2 DataSource under this same name. Each context has
     * its own naming resources, so the bindings do not clash.
     */
    private static final String DATA_SOURCE = "jdbc/service";

    private final BrokerService broker = new BrokerService();
    private final Tomcat tomcat = new Tomcat();

    public static void main(String[] args) throws Exception {
        ExampleMain example = new ExampleMain();
        // The hook is registered before start, so an interrupt that arrives during startup still
        // runs stop.
        Runtime.getRuntime().addShutdownHook(new Thread(example::stop));
        example.start().forEach((service, address) -> System.out.println(service + ": " + address));
        System.out.println("Started. Stop with Ctrl+C.");
        example.tomcat.getServer().await();
    }

    /** Starts the hosts and services; gives the address of each service. */
    Map<String, String> start() throws Exception {
        String brokerUrl = "tcp://" + LOOPBACK + ":" + System.getProperty(BROKER_PORT, "61616");
        System.setProperty(BROKER_PORT, brokerUrl.substring(brokerUrl.lastIndexOf(':') + 1));
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(brokerUrl);
        broker.start();

        tomcat.setBaseDir(Files.createTempDirectory("example-tomcat").toString());
        // A value that is not a number makes parseInt throw before Tomcat starts.
        tomcat.setPort(Integer.parseInt(System.getProperty(HTTP_PORT, "8080")));
        tomcat.getConnector().setProperty("address", LOOPBACK);
        // Naming must be enabled before start so that the context resources are bound to JNDI.
        tomcat.enableNaming();
        tomcat.start();

        Map<String, String> addresses = new LinkedHashMap<>();
        addresses.put("broker", brokerUrl);
        // The settings app is deployed first, then the stubs, and the two BPM services last.
        deploy(addresses, "common-settings-app", Services.CommonSettingsApp.Initializer.class, true);
        deploy(addresses, "auth-service", AuthServiceStub.Initializer.class, false);
        deploy(addresses, "clients-data-service", ClientsDataServiceStub.Initializer.class, false);
        deploy(addresses, "insurance-service", InsuranceServiceStub.Initializer.class, false);
        deploy(addresses, "example-partner", Services.ExamplePartner.Initializer.class, true);
        deploy(addresses, "example-service", Services.ExampleService.Initializer.class, true);
        return addresses;
    }

    /**
     * Creates one context per service under /service with a fresh temporary docBase.
     * FixContextListener marks the context as configured even though it has no web.xml. The
     * in-memory database is named after the service, and DB_CLOSE_DELAY=-1 keeps it alive while no
     * connection is open.
     */
    private void deploy(Map<String, String> addresses, String service, Class<?> initializer, boolean database) throws Exception {
        File docBase = Files.createTempDirectory(service).toFile();
        Context context = new StandardContext();
        context.setName("/" + service);
        context.setPath("/" + service);
        context.setDocBase(docBase.getAbsolutePath());
        context.addLifecycleListener(new Tomcat.FixContextListener());
        if (database) {
            ContextResource dataSource = new ContextResource();
            dataSource.setName(DATA_SOURCE);
            dataSource.setType("org.h2.jdbcx.JdbcDataSource");
            dataSource.setProperty("factory", "org.h2.jdbcx.JdbcDataSourceFactory");
            dataSource.setProperty("url", "jdbc:h2:mem:" + service + ";DB_CLOSE_DELAY=-1");
            dataSource.setProperty("user", "sa");
            dataSource.setProperty("password", "");
            dataSource.setProperty("description", service);
            dataSource.setProperty("loginTimeout", "0");
            context.getNamingResources().addResource(dataSource);
        }
        // Only the given initializer class is passed to Spring's container initializer, so it
        // alone starts this context's application.
        context.addServletContainerInitializer(new SpringServletContainerInitializer(), Collections.singleton(initializer));
        tomcat.getHost().addChild(context);
        addresses.put(service, "http://" + LOOPBACK + ":" + tomcat.getConnector().getLocalPort() + "/" + service
                + " (bus: efr-service://" + service + ")");
    }

    void stop() {
        try {
            // the services' contexts are handed to their dispatcher servlets, which do not close them
            for (Container service : tomcat.getHost().findChildren()) {
                // A context that did not start has no dispatcher servlet and is skipped.
                FrameworkServlet servlet = AbstractTransportInitializer.getDispatchServlet(((Context) service).getServletContext());
                if (servlet != null) {
                    ((ConfigurableApplicationContext) servlet.getWebApplicationContext()).close();
                }
            }
            // Tomcat stops only after the application contexts are closed, and the broker stops
            // last.
            tomcat.stop();
            tomcat.destroy();
            broker.stop();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, since stop also runs as a Runnable in the
            // shutdown hook.
            throw new IllegalStateException(e);
        }
    }
}

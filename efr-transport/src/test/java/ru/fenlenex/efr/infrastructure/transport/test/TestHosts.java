package ru.fenlenex.efr.infrastructure.transport.test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.activemq.broker.BrokerService;
import org.apache.catalina.Context;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.springframework.web.SpringServletContainerInitializer;
import org.springframework.web.context.WebApplicationContext;

import ru.fenlenex.efr.infrastructure.transport.server.init.AbstractTransportInitializer;

/**
 * Hosts for tests: embedded Tomcat 9 with JNDI naming on a loopback port; each service is deployed
 * as a context of its own through SpringServletContainerInitializer, with an H2 DataSource bound
 * under a JNDI name where it needs one. The broker is an in-process one, named as in the vm:// URL of
 * the tests' activemq-transport.properties.
 */
public final class TestHosts {

    /** One broker for the whole test run: a vm:// broker made by a connection stops with the last one. */
    private static BrokerService broker;

    private TestHosts() {
    }

    public static Tomcat startTomcat() throws Exception {
        // One broker per JVM, never stopped here, so test contexts in Tomcats started one after
        // another all reach the same broker.
        if (broker == null) {
            broker = new BrokerService();
            broker.setBrokerName("efr-test");
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.start();
        }
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        // The system picks a free port; url() reads the bound one after start.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // Without naming, the resources added by deploy are not bound in JNDI.
        tomcat.enableNaming();
        // Started before any deploy, so each context starts inside addChild.
        tomcat.start();
        return tomcat;
    }

    /** The initializer of a test service: its configuration class comes from a context parameter. */
    public static class ConfigurationInitializer extends AbstractTransportInitializer {
        private static final String CONFIGURATION = "efr.test.configuration";
        private Class<?> configuration;

        /**
         * Spring makes an instance per context. The field is set before super.onStartup because
         * getConfiguration gives null until then.
         */
        @Override
        public void onStartup(ServletContext servletContext) throws ServletException {
            try {
                configuration = Class.forName(servletContext.getInitParameter(CONFIGURATION));
            } catch (ClassNotFoundException e) {
                throw new ServletException(e);
            }
            super.onStartup(servletContext);
        }

        @Override
        protected Class<?> getConfiguration() {
            return configuration;
        }
    }

    /** Deploys the service of a configuration class under /name; dataSourceJndiName may be null. */
    public static Context deploy(Tomcat tomcat, String name, Class<?> configuration,
                                 String dataSourceJndiName) throws Exception {
        File docBase = Files.createTempDirectory(name).toFile();
        Context context = new StandardContext();
        context.setName("/" + name);
        context.setPath("/" + name);
        context.setDocBase(docBase.getAbsolutePath());
        // Marks the context configured, as no ContextConfig parses a web.xml; without it the
        // context does not start.
        context.addLifecycleListener(new Tomcat.FixContextListener());
        if (dataSourceJndiName != null) {
            ContextResource resource = new ContextResource();
            // Names are relative to java:comp/env: java:comp/env/jdbc/service binds as
            // jdbc/service, and other names stay as given.
            resource.setName(dataSourceJndiName.replaceFirst("^java:comp/env/", ""));
            resource.setType("org.h2.jdbcx.JdbcDataSource");
            resource.setProperty("factory", "org.h2.jdbcx.JdbcDataSourceFactory");
            // DB_CLOSE_DELAY=-1 keeps the database for the JVM, so deploying a name again, even in
            // another Tomcat, sees its old data.
            resource.setProperty("url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
            resource.setProperty("user", "sa");
            resource.setProperty("password", "");
            resource.setProperty("description", name);
            resource.setProperty("loginTimeout", "0");
            context.getNamingResources().addResource(resource);
        }
        context.addParameter(ConfigurationInitializer.CONFIGURATION, configuration.getName());
        // Only ConfigurationInitializer is handed to Spring, with no classpath scan.
        context.addServletContainerInitializer(new SpringServletContainerInitializer(),
                Collections.singleton(ConfigurationInitializer.class));
        tomcat.getHost().addChild(context);
        return context;
    }

    public static void stop(Tomcat tomcat) throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    public static String url(Tomcat tomcat, Context context) {
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + context.getPath();
    }

    /** Collects the messages written to a log4j logger from now on. */
    public static List<String> captureLog(String loggerName) {
        // Logging threads append while the test reads.
        List<String> messages = new CopyOnWriteArrayList<>();
        // Never removed: each call adds another appender that collects for the rest of the JVM.
        Logger.getLogger(loggerName).addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                messages.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
        return messages;
    }

    public static <T> T bean(Context context, Class<T> type) {
        WebApplicationContext applicationContext =
                AbstractTransportInitializer.getDispatchServlet(context.getServletContext()).getWebApplicationContext();
        return applicationContext.getBean(type);
    }
}

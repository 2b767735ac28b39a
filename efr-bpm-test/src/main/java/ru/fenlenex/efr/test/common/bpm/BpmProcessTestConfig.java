/*
 * Spring test configuration: it enables BPM support with a fixed service name and base path,
 * builds the process engine from the Spring engine configuration, and exposes it through a
 * ProcessEngineRule for BpmProcessTestBase. Expressions and artifacts go through mock-aware
 * factories, remote subprocess calls stay in this context, and the engine stores its data in an
 * in-memory H2 database.
 */
package ru.fenlenex.efr.test.common.bpm;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.spring.ProcessEngineFactoryBean;
import org.camunda.bpm.engine.spring.SpringProcessEngineConfiguration;
import org.camunda.bpm.engine.test.ProcessEngineRule;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.fenlenex.efr.common.bpm.support.EnableBPM;
import ru.fenlenex.efr.common.bpm.support.engine.RemoteSubprocessSupport;

@Configuration
@EnableBPM(
        serviceName = BpmProcessTestConfig.SERVICE_NAME,
        basePath = BpmProcessTestConfig.BASE_PATH
)
public class BpmProcessTestConfig {

    public static final String SERVICE_NAME = "some-test-service";
    public static final String BASE_PATH = "/some/base/path";

    @Bean
    public ProcessEngineRule processEngineRule(ProcessEngine processEngine) {
        return new ProcessEngineRule(processEngine);
    }

    @Bean
    public ProcessEngine processEngine(SpringProcessEngineConfiguration configuration,
                                       ApplicationContext context) throws Exception {
        ProcessEngineFactoryBean processEngineFactoryBean = new ProcessEngineFactoryBean();
        configuration.setExpressionManager(new MockSpringExpressionManager(context));
        configuration.setArtifactFactory(new MockArtifactFactory(context));
        // With no deployment resources the engine deploys nothing at startup; tests deploy what
        // they need themselves.
        configuration.setDeploymentResources(null);
        processEngineFactoryBean.setProcessEngineConfiguration(configuration);
        // Building the engine here makes it a single shared instance for the rule and the rest of
        // the context.
        return processEngineFactoryBean.getObject();
    }

    @Bean
    public RemoteSubprocessSupport remoteSubprocessSupport(ApplicationContext applicationContext) {
        return new MockRemoteSubprocessSupport(applicationContext);
    }

    @Bean
    public DataSource dataSource() {
        DriverManagerDataSource dataSource = new DriverManagerDataSource() {
            // Credentials are ignored for the in-memory database
            @Override
            public Connection getConnection(String username, String password) throws SQLException {
                return super.getConnection();
            }
        };
        dataSource.setDriverClassName("org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even when no
        // connection is open, so the engine schema and data persist between connections.
        dataSource.setUrl("jdbc:h2:mem:efr;DB_CLOSE_DELAY=-1");
        return dataSource;
    }

}

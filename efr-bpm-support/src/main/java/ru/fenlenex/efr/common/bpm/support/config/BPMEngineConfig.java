/*
 * Builds the Camunda process engine for a service from the enableBPMConfiguration bean, the
 * service's DataSource and an optional transaction manager. processEngineConfiguration sets up the
 * engine and chooses the BPMN files to deploy. processEngine then builds the engine from that
 * configuration right away, and remoteSubprocessSupport supplies transport-based support for
 * remote subprocesses. The component scan pulls in the rest of the BPM support package.
 */
package ru.fenlenex.efr.common.bpm.support.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.ProcessEngineConfiguration;
import org.camunda.bpm.engine.spring.ProcessEngineFactoryBean;
import org.camunda.bpm.engine.spring.SpringProcessEngineConfiguration;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

import ru.fenlenex.efr.common.bpm.support.engine.CustomBpmnParseListener;
import ru.fenlenex.efr.common.bpm.support.engine.RemoteSubprocessSupport;
import ru.fenlenex.efr.common.bpm.support.services.TransportRemoteSubprocessSupport;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;

/**
 * Движок Camunda для {@link ru.fenlenex.efr.common.bpm.support.EnableBPM}: на DataSource сервиса, с
 * обработкой BPMN компонентами BPM support, процессами из {@code $processes/} (общие) и {@code processes/}
 * (процессы сервиса).
 */
@Configuration
@ComponentScan("ru.fenlenex.efr.common.bpm.support")
public class BPMEngineConfig {

    /**
     * classpath*: collects matches from every classpath root and jar. The shared $processes/
     * directory comes before the service's own processes/.
     */
    private static final String[] PROCESS_RESOURCES = {
            "classpath*:$processes/*.bpmn20.xml", "classpath*:processes/*.bpmn20.xml"};

    @Bean
    public SpringProcessEngineConfiguration processEngineConfiguration(
            EnableBPMConfiguration enableBPMConfiguration, DataSource dataSource,
            ObjectProvider<PlatformTransactionManager> transactionManager,
            CustomBpmnParseListener customBpmnParseListener) throws IOException {
        SpringProcessEngineConfiguration configuration = new SpringProcessEngineConfiguration();
        // The engine is named after the service given in EnableBPM.
        configuration.setProcessEngineName(enableBPMConfiguration.getServiceName());
        configuration.setDataSource(dataSource);
        PlatformTransactionManager manager = transactionManager.getIfAvailable();
        // The context's transaction manager is used when one is available. Otherwise a
        // DataSourceTransactionManager on the same DataSource keeps engine work in that database's
        // transactions.
        configuration.setTransactionManager(manager != null ? manager : new DataSourceTransactionManager(dataSource));
        // On start-up, engine tables are created or updated in the service database. History is
        // kept in full, the job executor runs asynchronous jobs and timers, and Java serialization
        // is allowed for object variables such as Serializable beans.
        configuration.setDatabaseSchemaUpdate(ProcessEngineConfiguration.DB_SCHEMA_UPDATE_TRUE);
        configuration.setHistory(ProcessEngineConfiguration.HISTORY_FULL);
        configuration.setJobExecutorActivate(true);
        configuration.setJavaSerializationFormatEnabled(true);
        // the engine adds its own listeners to this list
        configuration.setCustomPostBPMNParseListeners(new ArrayList<>(Collections.singletonList(customBpmnParseListener)));
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        List<Resource> resources = new ArrayList<>();
        // A pattern with no matching files adds nothing, so a service without process files
        // deploys an empty set.
        for (String pattern : PROCESS_RESOURCES) {
            resources.addAll(Arrays.asList(resolver.getResources(pattern)));
        }
        configuration.setDeploymentResources(resources.toArray(new Resource[0]));
        return configuration;
    }

    /** Built at start (a factory bean alone is built only on first lookup); closed with the context. */
    @Bean
    public ProcessEngine processEngine(SpringProcessEngineConfiguration processEngineConfiguration,
                                       ApplicationContext applicationContext) throws Exception {
        // setApplicationContext lets the engine resolve Spring beans in process expressions, and
        // getObject builds the engine immediately.
        ProcessEngineFactoryBean factoryBean = new ProcessEngineFactoryBean();
        factoryBean.setProcessEngineConfiguration(processEngineConfiguration);
        factoryBean.setApplicationContext(applicationContext);
        return factoryBean.getObject();
    }

    /**
     * Remote subprocess support is built on the service's MicroServiceTemplate bean.
     */
    @Bean
    public RemoteSubprocessSupport remoteSubprocessSupport(MicroServiceTemplate microServiceTemplate) {
        return new TransportRemoteSubprocessSupport(microServiceTemplate);
    }
}

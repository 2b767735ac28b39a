/*
 * Spring configuration imported by EnableLogging that pulls in the LogContext, Log4j, log service
 * and microservice exchange configurations. It narrows the component scan to types assignable to
 * LogContext in that package, and registers a LogInterceptor without path patterns so the context
 * is filled and cleaned around requests.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.configuration.services.LogServicesConfig;
import ru.fenlenex.efr.infrastructure.logging.configuration.transport.microservices.MicroServiceExchangeLoggingTemplateFactoryConfig;

/**
 * Конфигурация подсистемы логирования.
 * <p>
 */
@Configuration
@Import({LogContext.class, Log4jConfiguration.class, LogServicesConfig.class, MicroServiceExchangeLoggingTemplateFactoryConfig.class})
@ComponentScan(basePackageClasses = LogContext.class, useDefaultFilters = false,
        includeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, value = LogContext.class)
)
public class LoggingConfig extends WebMvcConfigurerAdapter {
    // Prefix for this module's own logger names: LogContext's logger becomes "efr-logging." plus
    // its class name. That name does not start with ru.fenlenex.efr, so it sits outside the logger
    // that Log4jConfiguration attaches its appender to.
    public static final String LOGGING_SERVICE_CATEGORY = "efr-logging.";

    private final LogContext logContext;

    public LoggingConfig(LogContext logContext) {
        this.logContext = logContext;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // One interceptor instance serves all requests; it keeps no per-request state itself,
        // since LogContext holds the values in thread locals.
        registry.addInterceptor(new LogInterceptor(logContext));
    }
}

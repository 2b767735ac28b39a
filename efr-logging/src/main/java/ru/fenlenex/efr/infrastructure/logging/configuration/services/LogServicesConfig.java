/*
 * Wires the three logging services. It imports the level resolver and transport configurations,
 * scans only for LogServicesFactory, and exposes one lazy bean per service that the factory builds
 * from the matching resolver. Because the beans are lazy, a service and its resolver are created
 * when first injected or requested, not at context startup.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.services;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;

import ru.fenlenex.efr.infrastructure.logging.api.services.ExchangeLogService;
import ru.fenlenex.efr.infrastructure.logging.api.services.OperationLogService;
import ru.fenlenex.efr.infrastructure.logging.api.services.SystemLogService;
import ru.fenlenex.efr.infrastructure.logging.configuration.level.LogLevelResolverConfig;
import ru.fenlenex.efr.infrastructure.logging.configuration.transport.logging.LogTransportConfig;
import ru.fenlenex.efr.infrastructure.logging.spi.services.ExchangeLogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.OperationLogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.SystemLogLevelResolver;

/**
 * Конфигурация сервисов логирования
 */
@Configuration
@Import({LogLevelResolverConfig.class, LogTransportConfig.class})
@ComponentScan(basePackageClasses = LogServicesFactory.class, useDefaultFilters = false,
        includeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, value = LogServicesFactory.class))
public class LogServicesConfig {
    private final LogServicesFactory logServicesFactory;

    public LogServicesConfig(LogServicesFactory logServicesFactory) {
        this.logServicesFactory = logServicesFactory;
    }

    // Spring fills the parameter by interface type; among these classes
    // PropertyExchangeLogLevelResolver is the ExchangeLogLevelResolver, so exchange levels come
    // from efr-logging.exchange properties.
    @Bean
    @Lazy
    public ExchangeLogService exchangeLogService(ExchangeLogLevelResolver exchangeLogLevel) {
        return logServicesFactory.createExchangeLogService(exchangeLogLevel);
    }

    // Filled by CompositeOperationLogLevelResolver, the OperationLogLevelResolver among these
    // classes, so configured properties take priority over the active mode.
    @Bean
    @Lazy
    public OperationLogService operationLogService(OperationLogLevelResolver operationLogLevel) {
        return logServicesFactory.createOperationLogService(operationLogLevel);
    }

    // Filled by Log4JSystemLogLevelResolver, so system entries follow log4j logger levels.
    @Bean
    @Lazy
    public SystemLogService systemLogService(SystemLogLevelResolver systemLogLevelResolver) {
        return logServicesFactory.createSystemLogService(systemLogLevelResolver);
    }
}

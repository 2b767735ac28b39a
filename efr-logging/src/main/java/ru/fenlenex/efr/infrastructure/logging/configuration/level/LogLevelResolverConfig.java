package ru.fenlenex.efr.infrastructure.logging.configuration.level;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Конфигурация для уровней логирования
 */
@Configuration
@ComponentScan(lazyInit = true)
public class LogLevelResolverConfig {
}

/*
 * Once the Spring context has refreshed, attaches a LogAppender backed by the SystemLogService
 * bean to the Log4j logger named ru.fenlenex.efr. Events from that logger, and from every logger
 * below it in the dotted-name hierarchy, then also reach that service.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;

import ru.fenlenex.efr.infrastructure.logging.api.services.SystemLogService;
import ru.fenlenex.efr.infrastructure.logging.services.log4j.LogAppender;

/**
 * Конфигурирование Log4j.
 * <p>
 */
@Configuration
public class Log4jConfiguration {
    private static final String ROOT_LOGGER_NAME = "ru.fenlenex.efr";

    private final SystemLogService systemLogService;

    public Log4jConfiguration(SystemLogService systemLogService) {
        this.systemLogService = systemLogService;
    }

    /**
     * Runs on every ContextRefreshedEvent the context publishes, and builds a new appender each
     * time.
     */
    @EventListener(ContextRefreshedEvent.class)
    public void setupLog4j() {
        LogAppender logAppender = new LogAppender(systemLogService);
        Logger rootLogger = Logger.getLogger(ROOT_LOGGER_NAME);
        rootLogger.addAppender(logAppender);
    }
}

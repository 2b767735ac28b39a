/*
 * Adds a level gate to the base log service. log first asks needLog, which passes only for level
 * ON, and only then calls the base write through the transport. If the resolver throws, the base
 * falls back to DEFAULT, and the entry is dropped.
 */
package ru.fenlenex.efr.infrastructure.logging.services;

import static ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig.LOGGING_SERVICE_CATEGORY;

import org.apache.log4j.Logger;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;

/**
 * Базовый класс для реализации сервисов логгирования. {@link #log(SimpleLogEntry)} выполняет проверку уровня логгирования
 *
 * @param <L> - тип данных лога
 */
public abstract class AbstractLogServiceWithLogLevelCheck<L extends SimpleLogEntry> extends AbstractLogService<L> {

    /**
     * This logger is separate from the base class logger, so errors from the level check are
     * reported under this class's name.
     */
    private static final Logger LOGGER = Logger.getLogger(LOGGING_SERVICE_CATEGORY + AbstractLogServiceWithLogLevelCheck.class.getName());

    protected AbstractLogServiceWithLogLevelCheck(LogTransport logTransport,
                                                  LogContext logContext,
                                                  LogLevelResolver<L> logLevelResolver) {
        super(logTransport, logContext, logLevelResolver);
    }

    /**
     * Запись лога
     */
    @Override
    public void log(L logEntry) {
        try {
            // OFF and DEFAULT both return here. For example, a resolver that throws gives DEFAULT,
            // and nothing is written.
            if (!needLog(logEntry)) {
                return;
            }
            // The base log catches transport errors itself, so the try here mainly catches errors
            // from needLog, such as the IllegalStateException for an unknown level.
            super.log(logEntry);
        } catch (Exception e) {
            LOGGER.error("Ошибка записи лога.", e);
        }
    }

}

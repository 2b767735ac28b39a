package ru.fenlenex.efr.infrastructure.logging.spi.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;

/**
 * Определяет, пишется ли запись лога
 */
public interface LogLevelResolver<E extends SimpleLogEntry> {

    /** Уровень логирования записи */
    enum Level {
        ON,
        OFF,
        DEFAULT
    }

    /**
     * Per the tests, only entries resolved to ON are sent over JMS.
     */
    Level getEffectiveLevel(E logEntry);
}

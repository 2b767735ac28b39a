package ru.fenlenex.efr.infrastructure.logging.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.model.LogChannel;

/**
 * Транспорт записи логов
 */
public interface LogTransport {

    /**
     * Вернуть канал транспорта. Используется в {@link LogTransportSelector}
     */
    LogChannel getChannel();

    /**
     * Записать лог
     *
     * @param logEntry - лог-запись
     */
    <LE extends SimpleLogEntry> void write(LE logEntry);
}

package ru.fenlenex.efr.infrastructure.logging.api.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.SystemLogEntry;

/**
 * Сервис системного журнала
 */
public interface SystemLogService {

    /** Новая запись, заполненная из контекста логирования */
    SystemLogEntry startLogging();

    /** Записывает запись в канал */
    void log(SystemLogEntry logEntry);
}

package ru.fenlenex.efr.infrastructure.logging.api.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;

/**
 * Сервис журнала операций
 */
public interface OperationLogService {

    /** Новая запись, заполненная из контекста логирования */
    OperationLogEntry startLogging();

    /** Записывает запись в канал */
    void log(OperationLogEntry logEntry);
}

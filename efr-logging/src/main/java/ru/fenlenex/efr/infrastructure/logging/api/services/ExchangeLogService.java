package ru.fenlenex.efr.infrastructure.logging.api.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;

/**
 * Сервис журнала обмена
 */
public interface ExchangeLogService {

    /** Новая запись, заполненная из контекста логирования */
    ExchangeLogEntry startLogging();

    /** Записывает запись в канал */
    void log(ExchangeLogEntry logEntry);
}

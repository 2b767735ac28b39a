package ru.fenlenex.efr.infrastructure.logging.spi.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;

/**
 * Определяет уровень записей журнала обмена
 */
public interface ExchangeLogLevelResolver extends LogLevelResolver<ExchangeLogEntry> {
}

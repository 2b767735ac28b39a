package ru.fenlenex.efr.infrastructure.logging.spi.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;

/**
 * Определяет уровень записей журнала операций
 */
public interface OperationLogLevelResolver extends LogLevelResolver<OperationLogEntry> {
}

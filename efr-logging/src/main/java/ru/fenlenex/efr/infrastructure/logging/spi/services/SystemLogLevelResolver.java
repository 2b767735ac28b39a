package ru.fenlenex.efr.infrastructure.logging.spi.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.SystemLogEntry;

/**
 * Определяет уровень записей системного журнала
 */
public interface SystemLogLevelResolver extends LogLevelResolver<SystemLogEntry> {
}

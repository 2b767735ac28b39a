/*
 * System log service that creates blank SystemLogEntry objects for startLogging to fill from the
 * log context. Its inherited log writes an entry only when the SystemLogLevelResolver yields ON.
 */
package ru.fenlenex.efr.infrastructure.logging.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.SystemLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.services.SystemLogService;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.spi.services.SystemLogLevelResolver;

/**
 * Реализация {@link SystemLogService} с использованием транспорта {@link LogTransport}
 */
public class SystemLogToChannelService extends AbstractLogServiceWithLogLevelCheck<SystemLogEntry> implements SystemLogService {

    public SystemLogToChannelService(LogTransport logTransport,
                                     LogContext logContext,
                                     SystemLogLevelResolver systemLogLevelResolver) {
        // The base class checks the level before every write.
        super(logTransport, logContext, systemLogLevelResolver);
    }

    @Override
    protected SystemLogEntry createEntry() {
        // A new entry is made on each call. Context data such as the session and node is added
        // afterwards by startLogging.
        return new SystemLogEntry();
    }
}

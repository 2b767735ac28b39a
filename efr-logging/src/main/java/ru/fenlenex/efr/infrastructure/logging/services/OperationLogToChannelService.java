/*
 * Operation log service that creates blank OperationLogEntry objects for startLogging to fill from
 * the log context. It inherits the level-checked log, so an entry reaches the transport only when
 * the OperationLogLevelResolver yields ON.
 */
package ru.fenlenex.efr.infrastructure.logging.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.services.OperationLogService;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.spi.services.OperationLogLevelResolver;

/**
 * Реализация {@link OperationLogService} с использованием транспорта {@link LogTransport}
 */
public class OperationLogToChannelService extends AbstractLogServiceWithLogLevelCheck<OperationLogEntry> implements OperationLogService {

    public OperationLogToChannelService(LogTransport logTransport,
                                        LogContext logContext,
                                        OperationLogLevelResolver operationLogLevelResolver) {
        // The base class checks the level before every write.
        super(logTransport, logContext, operationLogLevelResolver);
    }

    @Override
    protected OperationLogEntry createEntry() {
        // A new entry is made on each call. Date, session, operation and client fields are filled
        // afterwards by startLogging, not here.
        return new OperationLogEntry();
    }
}

package ru.fenlenex.efr.infrastructure.logging.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.services.OperationLogService;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.OperationLogLevelResolver;

/**
 * Реализация {@link OperationLogService} с использованием транспорта {@link LogTransport}
 */
public class OperationLogToChannelService extends AbstractLogServiceWithLogLevelCheck<OperationLogEntry> implements OperationLogService {

    public OperationLogToChannelService(LogTransport logTransport,
                                        LogContext logContext,
                                        OperationLogLevelResolver operationLogLevelResolver) {
        // A raw cast adapts the resolver to LogLevelResolver<OperationLogEntry>. The base class
        // then checks the level before every write.
        super(logTransport, logContext, (LogLevelResolver) operationLogLevelResolver);
    }

    @Override
    protected OperationLogEntry createEntry() {
        return new OperationLogEntry();
    }
}

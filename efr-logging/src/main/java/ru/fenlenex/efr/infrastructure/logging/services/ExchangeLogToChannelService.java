package ru.fenlenex.efr.infrastructure.logging.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.spi.services.ExchangeLogLevelResolver;

/**
 * Реализация {@link ExchangeLogService} с использованием транспорта {@link LogTransport}
 */
public class ExchangeLogToChannelService extends AbstractLogService<ExchangeLogEntry> implements ExchangeLogExtendService {

    public ExchangeLogToChannelService(LogTransport logTransport,
                                       LogContext logContext,
                                       ExchangeLogLevelResolver exchangeLogLevelResolver) {
        // This class extends the base without the level check, so log writes every entry; needLog
        // is public so the check can be made separately.
        super(logTransport, logContext, exchangeLogLevelResolver);
    }

    @Override
    protected ExchangeLogEntry createEntry() {
        return new ExchangeLogEntry();
    }

    @Override
    public boolean needLog(ExchangeLogEntry logEntry) {
        return super.needLog(logEntry);
    }
}

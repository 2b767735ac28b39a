/*
 * Builds the exchange, operation and system log services, each paired with its own level resolver
 * and a transport selector tied to the channel for that kind of entry. The log context and the
 * collection of transports injected by Spring are shared by every service created here; only the
 * channel supplier and the resolver differ. LogServicesConfig calls one create method per lazy
 * bean.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.services;

import java.util.Collection;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.services.ExchangeLogService;
import ru.fenlenex.efr.infrastructure.logging.api.services.OperationLogService;
import ru.fenlenex.efr.infrastructure.logging.api.services.SystemLogService;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.configuration.transport.logging.LogChannelConfig;
import ru.fenlenex.efr.infrastructure.logging.model.LogChannel;
import ru.fenlenex.efr.infrastructure.logging.services.ExchangeLogToChannelService;
import ru.fenlenex.efr.infrastructure.logging.services.LogTransport;
import ru.fenlenex.efr.infrastructure.logging.services.LogTransportSelector;
import ru.fenlenex.efr.infrastructure.logging.services.OperationLogToChannelService;
import ru.fenlenex.efr.infrastructure.logging.services.SystemLogToChannelService;
import ru.fenlenex.efr.infrastructure.logging.spi.services.ExchangeLogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.OperationLogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.SystemLogLevelResolver;

/**
 * Фабрика для создания сервисов логирования
 */
@Component
public class LogServicesFactory {
    private final LogContext logContext;
    private final LogChannelConfig logChannelConfig;
    /**
     * Holds every LogTransport bean Spring finds; the same collection goes to all three selectors,
     * so they differ only in their channel supplier.
     */
    private final Collection<LogTransport> logTransports;

    public LogServicesFactory(LogContext logContext, LogChannelConfig logChannelConfig, Collection<LogTransport> logTransports) {
        this.logContext = logContext;
        this.logChannelConfig = logChannelConfig;
        this.logTransports = logTransports;
    }

    public ExchangeLogService createExchangeLogService(ExchangeLogLevelResolver exchangeLogLevel) {
        // The channel is passed as a method reference, so the channel config is not read here;
        // when it is read is left to LogTransportSelector.
        LogTransport logTransport = createLogTransportSelector(logChannelConfig::getExchangeLogChannel);

        return new ExchangeLogToChannelService(logTransport, logContext, exchangeLogLevel);
    }

    public OperationLogService createOperationLogService(OperationLogLevelResolver operationLogLevel) {
        LogTransport logTransport = createLogTransportSelector(logChannelConfig::getOperationLogChannel);

        return new OperationLogToChannelService(logTransport, logContext, operationLogLevel);
    }

    public SystemLogService createSystemLogService(SystemLogLevelResolver systemLogLevelResolver) {
        LogTransport logTransport = createLogTransportSelector(logChannelConfig::getSystemLogChannel);

        return new SystemLogToChannelService(logTransport, logContext, systemLogLevelResolver);
    }

    /**
     * The selector is itself a LogTransport, which is why each create method can store it in a
     * LogTransport variable and hand it to the service as its transport.
     */
    private LogTransportSelector createLogTransportSelector(Supplier<LogChannel> channelSupplier) {
        return new LogTransportSelector(channelSupplier, logTransports);
    }
}

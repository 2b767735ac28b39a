/*
 * Holds the chosen channel for each of the three log kinds (exchange, operation and system), read
 * from efr-logging.properties.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.transport.logging;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import ru.fenlenex.efr.infrastructure.logging.model.LogChannel;

/**
 * Свойства канала транспорта логов
 */
@Configuration
@PropertySource("classpath:efr-logging.properties")
public class LogChannelConfig {

    /**
     * The placeholder is resolved first, and its text is then passed as a quoted string to
     * LogChannel.parse. That method matches enum names exactly and falls back to CONSOLE, so "JMS"
     * gives JMS while "jms" or "" gives CONSOLE.
     */
    @Value("#{T(ru.fenlenex.efr.infrastructure.logging.model.LogChannel).parse('${logging.efr.channel.exchange-log}')}")
    private LogChannel exchangeLogChannel;

    @Value("#{T(ru.fenlenex.efr.infrastructure.logging.model.LogChannel).parse('${logging.efr.channel.operation-log}')}")
    private LogChannel operationLogChannel;

    @Value("#{T(ru.fenlenex.efr.infrastructure.logging.model.LogChannel).parse('${logging.efr.channel.system-log}')}")
    private LogChannel systemLogChannel;

    public LogChannel getExchangeLogChannel() {
        return exchangeLogChannel;
    }

    public LogChannel getOperationLogChannel() {
        return operationLogChannel;
    }

    public LogChannel getSystemLogChannel() {
        return systemLogChannel;
    }
}

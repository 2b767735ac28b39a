/*
 * Sends each write to the transport registered for the channel the supplier gives at that moment.
 * The channel can therefore change between writes without rebuilding the selector.
 */
package ru.fenlenex.efr.infrastructure.logging.services;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.model.LogChannel;

/**
 * {@link LogTransport} выбирает по каналу транспорта конкретную реализацию транспорта
 */
public class LogTransportSelector implements LogTransport {

    private final Supplier<LogChannel> channelSupplier;

    /**
     * Keyed by each transport's own getChannel(). If two transports report the same channel, the
     * later one in the collection replaces the earlier.
     */
    private final Map<LogChannel, LogTransport> logTransports = new EnumMap<>(LogChannel.class);

    public LogTransportSelector(Supplier<LogChannel> channelSupplier, Collection<LogTransport> logTransports) {
        this.channelSupplier = channelSupplier;

        for (LogTransport logTransport : logTransports) {
            this.logTransports.put(logTransport.getChannel(), logTransport);
        }
    }

    @Override
    public LogChannel getChannel() {
        // The supplier is asked on every call, and the result is not cached.
        return channelSupplier.get();
    }

    @Override
    public <LE extends SimpleLogEntry> void write(LE logEntry) {

        // If no transport is registered for the current channel, get returns null and this line
        // throws NullPointerException, which the log services catch and log.
        this.logTransports.get(getChannel()).write(logEntry);
    }
}

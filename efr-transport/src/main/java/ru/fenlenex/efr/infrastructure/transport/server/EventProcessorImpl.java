/*
 * Delivers a broadcast event by name to each listener whose supported event name matches,
 * converting the JSON payload into the type that listener declares. The type comes from the
 * generic argument the listener's class gives AbstractBroadcastEventListener; a Void argument
 * means nothing is parsed and null is passed. Errors are caught per listener, so one failing parse
 * or listener does not stop delivery to the others.
 */
package ru.fenlenex.efr.infrastructure.transport.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.core.ResolvableType;

import ru.fenlenex.efr.infrastructure.transport.AbstractBroadcastEventListener;
import ru.fenlenex.efr.infrastructure.transport.JMSTransport;

/**
 * Реализация обработчика шароковещательных событий.
 */
public class EventProcessorImpl implements EventProcessor {

    private static final Logger LOGGER = Logger.getLogger(JMSTransport.class);

    private static final ObjectMapper mapper = new ObjectMapper();

    private final List<AbstractBroadcastEventListener> listeners;

    public EventProcessorImpl(List<AbstractBroadcastEventListener> listeners) {
        this.listeners = listeners;
    }

    public void processEvent(String eventName, String payload) {
        // A null eventName throws before any listener runs. A listener with a null supported name
        // simply never matches. When several listeners match, each parses the payload on its own.
        listeners.stream()
                .filter(listener -> eventName.equals(listener.getSupportedEventName()))
                .forEach(listener -> processEvent(listener, payload));
    }

    private static void processEvent(AbstractBroadcastEventListener listener, String payload) {
        try {
            // Resolves the type argument through the listener's real class hierarchy, so a
            // listener extending AbstractBroadcastEventListener<Foo> yields Foo.class.
            Class payloadType = ResolvableType.forInstance(listener).as(AbstractBroadcastEventListener.class).getGeneric(0).getRawClass();
            Object parsedPayload = null;
            if (payloadType != Void.class) {
                parsedPayload = mapper.readValue(payload, payloadType);
            }
            listener.onBroadcastEvent(parsedPayload);
        } catch (Exception e) {
            // Catches both JSON parse errors and exceptions thrown by the listener itself, logs
            // them together with the raw payload, and does not rethrow.
            LOGGER.error("Ошибка обработки шароковещательного запроса " + payload + " для слушателя " + listener, e);
        }
    }
}

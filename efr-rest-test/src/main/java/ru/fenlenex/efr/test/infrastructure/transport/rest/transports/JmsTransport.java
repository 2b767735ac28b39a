/*
 * JMS transport that uses a template supplied by the caller instead of creating one, and keeps a
 * replaceable URI builder addressed to the named service. resetUriBuilder swaps in a new builder
 * for serviceName, and getUriBuilder hands out the current one.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest.transports;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JMSMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.test.infrastructure.transport.rest.Transport;

/**
 * Реализация JMS транспорта.
 */
public class JmsTransport implements Transport {
    private final JMSMicroServiceTemplate template;

    private JmsUriBuilder uriBuilder;

    private final String serviceName;

    /**
     * The template is stored by reference, so every transport given the same template sends
     * through it.
     */
    public JmsTransport(JMSMicroServiceTemplate template, String serviceName) {
        this.template = template;
        this.serviceName = serviceName;
        // Builds the first builder so getUriBuilder never returns null after construction.
        resetUriBuilder();
    }

    @Override
    public MicroServiceTemplate getTemplate() {
        return template;
    }

    @Override
    public MicroServiceURIBuilder getUriBuilder() {
        return uriBuilder;
    }

    @Override
    public void resetUriBuilder() {
        // Unlike HttpTransport, this method is not final, so a subclass override is also what the
        // constructor runs.
        uriBuilder = JmsUriBuilder.service(serviceName);
    }

    /**
     * Возвращает описание транспорта с именем вызываемого микросервиса.
     */
    @Override
    public String toString() {
        // Names the target service rather than an address, for example "JmsTransport[orders]".
        return "JmsTransport[" + serviceName + "]";
    }
}

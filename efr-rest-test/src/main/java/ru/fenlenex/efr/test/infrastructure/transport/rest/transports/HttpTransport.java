/*
 * HTTP transport that owns its own HttpMicroServiceTemplate, created once per instance, together
 * with a replaceable URI builder rooted at the server URI. Callers take the builder from
 * getUriBuilder, and resetUriBuilder swaps in a new builder started again from serverUri.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest.transports;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.HttpMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.HttpUriBuilder;
import ru.fenlenex.efr.test.infrastructure.transport.rest.Transport;

/**
 * Реализация для HTTP транспорта.
 */
public class HttpTransport implements Transport {

    private final HttpMicroServiceTemplate template;

    private HttpUriBuilder uriBuilder;

    private String serverUri;

    public HttpTransport(String serverUri) {
        this.template = HttpMicroServiceTemplate.create();
        this.serverUri = serverUri;
        // Run in the constructor so getUriBuilder never returns null.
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
    public final void resetUriBuilder() {
        // Declared final because the constructor calls it; subclasses therefore cannot change how
        // the starting builder is made.
        uriBuilder = HttpUriBuilder.fromUriString(serverUri);
    }

    /**
     * Возвращает описание транспорта с адресом сервера.
     */
    @Override
    public String toString() {
        return "HttpTransport[" + serverUri + "]";
    }
}

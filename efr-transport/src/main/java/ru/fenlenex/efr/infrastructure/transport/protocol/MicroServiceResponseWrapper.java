/*
 * Adapts a deserialized HttpResponse transport object to Spring's client response type, so that a
 * received reply can be processed like an HTTP response. Status code and text come from the status
 * element. The body is served from the stored byte array, and headers are rebuilt on every call.
 */
package ru.fenlenex.efr.infrastructure.transport.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.AbstractClientHttpResponse;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceResponse;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HeaderType;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HttpResponse;

/**
 * Wrapper - класс для транспортного объекта {@code HttpResponse}
 */
class MicroServiceResponseWrapper extends AbstractClientHttpResponse implements MicroServiceResponse {

    private HttpResponse response;

    MicroServiceResponseWrapper(HttpResponse response) {
        this.response = response;
    }

    @Override
    public int getRawStatusCode() throws IOException {
        // AbstractClientHttpResponse derives the HttpStatus from this raw integer code.
        return response.getStatus().getCode();
    }

    @Override
    public String getStatusText() throws IOException {
        return response.getStatus().getValue();
    }

    /**
     * No stream or connection is held, so there is nothing to release.
     */
    public void close() {
    }

    public InputStream getBody() throws IOException {
        // Each call opens a fresh stream over the same bytes, so the body can be read more than
        // once.
        return new ByteArrayInputStream(getBodyContent());
    }

    @Override
    public HttpHeaders getHeaders() {
        HttpHeaders result = new HttpHeaders();
        // Repeated header entries are merged back into one multi-valued header with add.
        for (HeaderType headerType : this.response.getHeaders().getHeaders()) {
            result.add(headerType.getName(), headerType.getValue());
        }
        return result;
    }

    @Override
    public byte[] getBodyContent() {
        return response.getBody();
    }
}

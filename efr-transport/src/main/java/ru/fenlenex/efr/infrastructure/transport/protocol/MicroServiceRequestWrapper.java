/*
 * Presents a deserialized HttpRequest transport object as a MicroServiceRequest. Each getter reads
 * the wrapped object on demand. The URL string is parsed into a URI on every call, the method name
 * is resolved to an HttpMethod, and headers are copied into a new HttpHeaders.
 */
package ru.fenlenex.efr.infrastructure.transport.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceRequest;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HeaderType;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HttpRequest;

/**
 * Wrapper - класс для транспортного объекта {@code HttpRequest}
 */
class MicroServiceRequestWrapper implements MicroServiceRequest {

    private HttpRequest httpRequest;

    MicroServiceRequestWrapper(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public String getDestinationService() {
        return getURI().getHost();
    }

    public OutputStream getBody() throws IOException {
        throw new UnsupportedOperationException("Realize!");
    }

    @Override
    public byte[] getBodyContent() {
        return httpRequest.getBody();
    }

    @Override
    public HttpMethod getMethod() {
        // HttpMethod.resolve returns null for a name that is not a known HTTP method instead of
        // throwing.
        return HttpMethod.resolve(httpRequest.getMethod());
    }

    @Override
    public URI getURI() {
        try {
            // A malformed URL surfaces as an unchecked RuntimeException wrapping the
            // URISyntaxException.
            return new URI(httpRequest.getURL());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public HttpHeaders getHeaders() {
        HttpHeaders result = new HttpHeaders();
        // Entries sharing a name are added, not replaced, so they become one multi-valued header;
        // a new HttpHeaders is built on every call.
        for (HeaderType headerType : this.httpRequest.getHeaders().getHeaders()) {
            result.add(headerType.getName(), headerType.getValue());
        }
        return result;
    }
}

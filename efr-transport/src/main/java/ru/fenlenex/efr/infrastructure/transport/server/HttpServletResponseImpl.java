/*
 * Holds the status, headers and body that DispatcherServlet writes for a bus request and exposes
 * them as a MicroServiceResponse. Each getter reads the mock response's current state, so values
 * are taken when called rather than captured once.
 */
package ru.fenlenex.efr.infrastructure.transport.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletResponse;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceResponse;

/**
 * HTTP-ответ DispatcherServlet на запрос из шины: хранит статус, заголовки и тело
 * и сериализуется обратно как {@link MicroServiceResponse}.
 */
public class HttpServletResponseImpl extends MockHttpServletResponse implements MicroServiceResponse {

    @Override
    public HttpStatus getStatusCode() {
        // HttpStatus.valueOf throws IllegalArgumentException for a code that has no constant.
        // getRawStatusCode returns the number unchanged.
        return HttpStatus.valueOf(getStatus());
    }

    @Override
    public int getRawStatusCode() {
        return getStatus();
    }

    @Override
    public String getStatusText() {
        // A message given to sendError wins. Otherwise the reason phrase of the matching constant
        // is used, and an empty string if none matches. Example: status 404 with no error message
        // gives "Not Found".
        if (getErrorMessage() != null) {
            return getErrorMessage();
        }
        for (HttpStatus status : HttpStatus.values()) {
            if (status.value() == getStatus()) {
                return status.getReasonPhrase();
            }
        }
        return "";
    }

    @Override
    public void close() {
    }

    @Override
    public InputStream getBody() {
        // A new stream over the content is made on each call, so the body can be read more than
        // once.
        return new ByteArrayInputStream(getBodyContent());
    }

    @Override
    public HttpHeaders getHeaders() {
        // A new HttpHeaders is built on every call, holding all values of each header name.
        HttpHeaders headers = new HttpHeaders();
        for (String name : getHeaderNames()) {
            headers.put(name, getHeaders(name));
        }
        return headers;
    }

    @Override
    public byte[] getBodyContent() {
        return getContentAsByteArray();
    }
}

/*
 * Turns an HTTP status error into a RestResult that carries the error's status code, so tests can
 * inspect failed calls like successful ones.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

import java.io.IOException;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;

public class StatusCodeErrorProcessor {

    public <RS> RestResult<RS> processStatusCodeError(HttpStatusCodeException e, ResponseType<RS> responseType) throws IOException, ClassNotFoundException {
        // A JSON body is parsed into the expected response type, and a parse failure throws
        // IOException.
        if (hasContentWithType(e, MediaType.APPLICATION_JSON)) {
            RS result = new JsonBodyExtractor<RS>().extract(e.getResponseBodyAsString(), responseType);
            return new DefaultRestResult<>(new ResponseEntity<>(result, e.getStatusCode()));
        }
        if (hasContentWithType(e, MediaType.TEXT_PLAIN)) {
            return new DefaultRestResult<>(new ResponseEntity(e.getResponseBodyAsString(), e.getStatusCode()));
        }
        // If the content type is absent or is neither JSON nor plain text, the body is the
        // exception itself.
        return new DefaultRestResult<>(new ResponseEntity(e, e.getStatusCode()));
    }

    private boolean hasContentWithType(HttpStatusCodeException e, MediaType mediaType) {
        // Compatibility is tested rather than equality, so application/json;charset=UTF-8 still
        // counts as JSON.
        return e.getResponseHeaders() != null && e.getResponseHeaders().getContentType() != null
            && e.getResponseHeaders().getContentType().isCompatibleWith(mediaType);
    }

}

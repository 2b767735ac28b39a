/*
 * Wraps one Spring ResponseEntity as a RestResult and returns that same instance, whether it came
 * from a normal exchange or a processed error.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

import org.springframework.http.ResponseEntity;

public class DefaultRestResult<T> implements RestResult<T> {

    private ResponseEntity<T> response;

    public DefaultRestResult(ResponseEntity<T> response) {
        this.response = response;
    }

    @Override
    public ResponseEntity<T> getResponse() {
        return response;
    }

}

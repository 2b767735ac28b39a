/*
 * Gives access to the Spring response received for one request.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

import org.springframework.http.ResponseEntity;

public interface RestResult<T> {

    ResponseEntity<T> getResponse();

}

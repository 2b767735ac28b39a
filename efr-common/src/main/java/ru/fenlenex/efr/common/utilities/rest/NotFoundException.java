/*
 * Checked RestClientException subtype for an entity that was not found, created with or without a
 * message.
 */
package ru.fenlenex.efr.common.utilities.rest;

import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;

public class NotFoundException extends RestClientException {

    public NotFoundException() {
    }


    public NotFoundException(String message) {
        super(message);
    }

}

/*
 * Checked exception signalling that an entity already exists, part of the RestClientException
 * hierarchy, with an optional message.
 */
package ru.fenlenex.efr.common.utilities.rest;

import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;

/**
 * Сущность уже существует
 */
public class EntityExistsException extends RestClientException {

    public EntityExistsException() {
    }


    public EntityExistsException(String message) {
        super(message);
    }

}

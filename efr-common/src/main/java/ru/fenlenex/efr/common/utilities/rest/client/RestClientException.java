/*
 * Base checked exception for REST client failures, optionally carrying a message.
 */
package ru.fenlenex.efr.common.utilities.rest.client;

public class RestClientException extends Exception {

    public RestClientException() {
    }


    public RestClientException(String message) {
        super(message);
    }

}

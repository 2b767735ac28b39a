/*
 * Callback that receives only the response body and may throw any Exception.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

public interface Matcher<RS> {

    void match(RS body) throws Exception;

}

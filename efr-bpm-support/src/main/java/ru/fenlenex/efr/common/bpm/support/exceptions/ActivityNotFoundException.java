/*
 * Base for not-found errors; two subclasses format their own messages.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class ActivityNotFoundException extends BpmException {

    public ActivityNotFoundException(String message) {
        super(message);
    }
}

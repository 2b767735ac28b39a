/*
 * BpmException for a faulty process definition, created with or without an underlying cause.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class InvalidProcessDefinitionException extends BpmException {
    public InvalidProcessDefinitionException(String message) {
        super(message);
    }

    public InvalidProcessDefinitionException(String message, Exception cause) {
        super(message,cause);
    }
}

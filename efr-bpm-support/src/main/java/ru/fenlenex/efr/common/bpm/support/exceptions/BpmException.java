package ru.fenlenex.efr.common.bpm.support.exceptions;

/**
 * Base type of the BPM support errors.
 */
public class BpmException extends RuntimeException {

    public BpmException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure stays in the stack trace.
     */
    public BpmException(String message, Throwable cause) {
        super(message, cause);
    }
}

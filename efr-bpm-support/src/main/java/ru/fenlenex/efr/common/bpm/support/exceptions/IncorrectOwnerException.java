/*
 * Unchecked error thrown by UserTaskBehavior when the caller is not the owner.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class IncorrectOwnerException extends RuntimeException {

    public IncorrectOwnerException(String message) {
        super(message);
    }

}

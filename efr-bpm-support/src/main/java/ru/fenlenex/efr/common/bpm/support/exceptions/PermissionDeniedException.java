/*
 * Unchecked error thrown by UserTaskBehavior when the right check fails.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class PermissionDeniedException  extends RuntimeException {


    public PermissionDeniedException(String message) {
        super(message);
    }
}

/*
 * Holds the list of validation error messages that VerificationExceptionHandler returns as the
 * body of a 400 response. The no-argument constructor and the setter leave the list null until one
 * is set.
 */
package ru.fenlenex.efr.common.utilities.form;

import java.util.List;

/**
 * Список сообщений ошибок
 */
public class FailedVerifications {
    private List<String> failedVerifications;

    public FailedVerifications() {
    }

    public FailedVerifications(List<String> failedVerifications) {
        this.failedVerifications = failedVerifications;
    }

    public List<String> getFailedVerifications() {
        return failedVerifications;
    }

    public void setFailedVerifications(List<String> failedVerifications) {
        this.failedVerifications = failedVerifications;
    }
}

/*
 * Runtime exception that carries a FailedVerifications object for callers to read back, and uses
 * the text of its failure list as the exception message.
 */
package ru.fenlenex.efr.common.utilities.form;

/**
 * Исключение при валидации анкеты, несёт список ошибок
 */
public class VerificationException extends RuntimeException {
    private final FailedVerifications failedVerifications;

    public VerificationException(FailedVerifications failedVerifications) {
        // The failure list is read before the field is set, so a null argument throws a
        // NullPointerException here.
        super(String.valueOf(failedVerifications.getFailedVerifications()));
        this.failedVerifications = failedVerifications;
    }

    public FailedVerifications getFailedVerifications() {
        return failedVerifications;
    }
}

/*
 * Keeps an ordered list of FormVerification checks that FormValidator runs in registration order.
 * The varargs constructor registers each given check, and the getter returns the list field itself
 * rather than a copy.
 */
package ru.fenlenex.efr.common.utilities.form;

import java.util.ArrayList;

/**
 * Список валидаций выполнения валидации объекта
 */
public class FormVerificationsList<T> {
    private ArrayList<FormVerification<T>> verifications = new ArrayList<>();

    public FormVerificationsList() {
    }

    public FormVerificationsList(FormVerification<T>... verifications) {
        for (FormVerification<T> verification : verifications)
            register(verification);
    }

    public void register(FormVerification<T> verification) {
        verifications.add(verification);
    }

    public ArrayList<FormVerification<T>> getVerifications() {
        return verifications;
    }
}

package ru.fenlenex.efr.common.utilities.form;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Компонент для объединения всех валидаций объекта и проверки
 * @param <T> тип объекта для валидации
 */
public class FormValidator<T> {
    /**
     * Held by reference, so verifications registered later are still run.
     */
    private FormVerificationsList<T> formVerificationsList;

    /**
     * Конструктор с параметром
     *
     * @param formVerificationsList список валидаций
     */
    public FormValidator(FormVerificationsList<T> formVerificationsList) {
        this.formVerificationsList = formVerificationsList;
    }

    /**
     * Пройти все валидации и вернуть список с сообщениями ошибок
     *
     * @param form анкета
     * @return список с сообщениями ошибок
     *
     * @see {@link ru.fenlenex.efr.common.utilities.form.FormVerification}
     */
    public List<String> getFailedVerifications(T form) {
        // Verifications run in registration order; each returns a list that is flattened, and
        // distinct() drops repeated messages across verifications, keeping first occurrence order.
        return formVerificationsList.getVerifications().stream()
                .map(verification -> verification.validate(form))
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }
}

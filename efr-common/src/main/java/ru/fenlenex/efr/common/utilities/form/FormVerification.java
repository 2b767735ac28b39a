package ru.fenlenex.efr.common.utilities.form;

import java.util.List;

/**
 * Интерфейс выполнения валидации объекта
 * @param <T> тип объекта для валидации
 */
public interface FormVerification<T> {

    /**
     * Выполнение валидации объекта
     *
     * @param object нужный объект
     * @return список сообщений ошибок
     */
    List<String> validate(T object);
}

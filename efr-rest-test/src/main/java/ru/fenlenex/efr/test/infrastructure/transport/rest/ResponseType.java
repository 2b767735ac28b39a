package ru.fenlenex.efr.test.infrastructure.transport.rest;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Класс для хранения ожидаемого типа данных ответа. Может быть в виде класса или {@link ParameterizedTypeReference}
 *
 * @param <T> тип данных ответа
 */
public class ResponseType<T> {

    private Class<T> simpleType;
    private ParameterizedTypeReference<T> parameterizedType;

    public ResponseType(Class<T> simpleType) {
        // Only checked with assertions enabled.
        assert (simpleType != null);
        this.simpleType = simpleType;
    }

    public ResponseType(ParameterizedTypeReference<T> parameterizedType) {
        assert (parameterizedType != null);
        this.parameterizedType = parameterizedType;
    }

    public Class<T> getSimpleType() {
        return simpleType;
    }

    public ParameterizedTypeReference<T> getParameterizedType() {
        return parameterizedType;
    }

    /**
     * False means the parameterized reference is set instead.
     */
    public boolean isSimpleType() {
        return this.simpleType != null;
    }

}

package ru.fenlenex.efr.common;

import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;

/**
 * Обработчик ошибок REST-клиента
 */
public interface RestResultErrorHandler {
    /**
     * Обработать ошибку REST-клиента
     *
     * @param ex исключение
     */
    void handle(Exception ex) throws RestClientException;
}

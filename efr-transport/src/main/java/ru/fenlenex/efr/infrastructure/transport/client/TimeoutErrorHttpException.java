/*
 * ResponsePromise.get throws this when waiting for a response times out, and keeps the
 * TimeoutException as the cause.
 */
package ru.fenlenex.efr.infrastructure.transport.client;

import org.springframework.web.client.RestClientException;

/**
 * Исключение вызванное таймаутом при получении запросе.
 */
public class TimeoutErrorHttpException extends RestClientException {

    public TimeoutErrorHttpException(String msg, Exception cause) {
        super(msg, cause);
    }
}

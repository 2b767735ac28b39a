package ru.fenlenex.efr.common.utilities.rest.client;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Утилиты при работе с rest
 */
public class RestUtils {


    /**
     * Получить статус код из exception, если имеется
     *
     * @param e exception
     * @return статус код или null, если не определён (неизвестная ошибка)
     */
    public static HttpStatus getStatusCode(Exception e) throws RestClientException {
        // Asynchronous calls wrap the HTTP error in another exception, so the cause is checked
        // first.
        if (e.getCause() instanceof HttpStatusCodeException) {
            return ((HttpStatusCodeException) e.getCause()).getStatusCode();
        } else if (e instanceof HttpStatusCodeException) {
            return ((HttpStatusCodeException) e).getStatusCode();
        }
        return null;
    }
}

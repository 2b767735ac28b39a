package ru.fenlenex.efr.infrastructure.transport;

import org.springframework.http.HttpRequest;

/**
 * Интерцептор, предназначенный для обработки запроса, отправляемого на шину данных служб.
 */
public interface MicroServiceRequestInterceptor {

    /**
     * Обрабатывает поступивший запрос.
     *
     * @param request входной запрос
     * @param body тело запроса
     */
    void intercept(HttpRequest request, byte[] body);
}

package ru.fenlenex.efr.infrastructure.transport;

import org.springframework.http.client.ClientHttpResponse;

/**
 * Ответ от микросервиса.
 */
public interface MicroServiceResponse extends ClientHttpResponse {

    /**
     * Возвращает тело ответа.
     *
     * @return тело ответа
     */
    byte[] getBodyContent();
}

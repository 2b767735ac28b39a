package ru.fenlenex.efr.infrastructure.transport;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.HttpRequest;

/**
 * Исходящий запрос микросервису.
 */
public interface MicroServiceRequest extends HttpRequest, HttpOutputMessage {

    /**
     * Возвращает идентификатор микросервиса-получателя запроса.
     *
     * @return идентификатор микросервиса-получаетля запроса
     */
    String getDestinationService();

    /**
     * Возвращает тело запроса.
     *
     * @return тело запрос
     */
    byte[] getBodyContent();
}

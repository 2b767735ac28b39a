/*
 * Overrides DefaultResponseErrorHandler.handleError so that Spring's REST client raises 4xx and
 * 5xx responses as distinct exceptions. Each exception carries the status, status text, headers,
 * body and charset read from the response.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;

import ru.fenlenex.efr.infrastructure.transport.client.ServerErrorHttpException;

/**
 * Обработчик ошибочных ответов: 4xx - {@link HttpClientErrorException},
 * 5xx - наследник {@link ServerErrorHttpException} по коду ответа.
 */
public class CustomResponseErrorHandler extends DefaultResponseErrorHandler {

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // Resolves the raw code to an HttpStatus with the parent's helper before either range
        // check.
        HttpStatus statusCode = getHttpStatusCode(response);
        if (statusCode.is4xxClientError()) {
            throw new HttpClientErrorException(statusCode, response.getStatusText(),
                    response.getHeaders(), getResponseBody(response), getCharset(response));
        }
        if (statusCode.is5xxServerError()) {
            throw ServerErrorHttpException.create(statusCode, response.getStatusText(),
                    response.getHeaders(), getResponseBody(response), getCharset(response));
        }
        // Reached for codes in neither range; the parent class decides what happens to them.
        super.handleError(response);
    }
}

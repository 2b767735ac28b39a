package ru.fenlenex.efr.infrastructure.transport.client;

import java.nio.charset.Charset;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;

/**
 * Исключение вызванное ошибкой, возникшей в системе на стороне сервера во время выполнения запроса.
 * Если в качестве ответа получен ответ с кодом ошибки - выбрасывается один из подклассов HTTP исключений,
 * если проблемы связаны с таймаутом - <code>TimeoutErrorHttpException</code>, если возникли какие-либо другие исключения, связанные с выполнением запроса
 * - другие <code>subclass'ы RestClientException</code>
 */
public class ServerErrorHttpException extends HttpServerErrorException {

    /**
     * Private: instances come only from create or the status-specific subclasses below.
     */
    private ServerErrorHttpException(HttpStatus statusCode, String statusText, HttpHeaders headers, byte[] body, Charset charset) {
        super(statusCode, statusText, headers, body, charset);
    }

    /**
     * Создание исключения в зависимости от пришедшего кода ошибки.
     *
     * @param statusCode код ошибки
     * @param statusText текстовое сообщение
     * @param headers    хедеры HTTP
     * @param body       тело
     * @param charset    кодировка
     */
    public static ServerErrorHttpException create(HttpStatus statusCode, String statusText, HttpHeaders headers, byte[] body, Charset charset) {
        // Known 5xx codes map to dedicated subclasses so callers can catch, say, BadGateway alone.
        // A null status makes the switch throw NullPointerException.
        switch (statusCode) {
            case INTERNAL_SERVER_ERROR:
                return new InternalServerError(statusText, headers, body, charset);
            case NOT_IMPLEMENTED:
                return new NotImplemented(statusText, headers, body, charset);
            case BAD_GATEWAY:
                return new BadGateway(statusText, headers, body, charset);
            case SERVICE_UNAVAILABLE:
                return new ServiceUnavailable(statusText, headers, body, charset);
            case GATEWAY_TIMEOUT:
                return new GatewayTimeout(statusText, headers, body, charset);
            default:
                // Any other status, for example 505, gets the base class with the status kept as
                // given.
                return new ServerErrorHttpException(statusCode, statusText, headers, body, charset);
        }
    }

    /**
     * This exception is thrown when the status code is {@link HttpStatus#INTERNAL_SERVER_ERROR Internal Server Error (500)}.
     */
    public static class InternalServerError extends ServerErrorHttpException {

        /**
         * Each subclass fixes its own status code, so the caller passes only text, headers, body
         * and charset.
         */
        public InternalServerError(String statusText, HttpHeaders headers, byte[] body,
                                   Charset charset) {

            super(HttpStatus.INTERNAL_SERVER_ERROR, statusText, headers, body, charset);
        }
    }


    /**
     * This exception is thrown when the status code is {@link HttpStatus#NOT_IMPLEMENTED Not Implemented (501)}.
     */
    public static class NotImplemented extends ServerErrorHttpException {

        public NotImplemented(String statusText, HttpHeaders headers, byte[] body,
                              Charset charset) {

            super(HttpStatus.NOT_IMPLEMENTED, statusText, headers, body, charset);
        }
    }


    /**
     * This exception is thrown when the status code is {@link HttpStatus#BAD_GATEWAY Bad Gateway (502)}.
     */
    public static class BadGateway extends ServerErrorHttpException {

        public BadGateway(String statusText, HttpHeaders headers, byte[] body,
                          Charset charset) {

            super(HttpStatus.BAD_GATEWAY, statusText, headers, body, charset);
        }
    }


    /**
     * This exception is thrown when the status code is
     * {@link HttpStatus#SERVICE_UNAVAILABLE Service Unavailable (503)}.
     */
    public static class ServiceUnavailable extends ServerErrorHttpException {

        public ServiceUnavailable(String statusText, HttpHeaders headers, byte[] body,
                                  Charset charset) {

            super(HttpStatus.SERVICE_UNAVAILABLE, statusText, headers, body, charset);
        }
    }


    /**
     * This exception is thrown when the status code is
     * {@link HttpStatus#GATEWAY_TIMEOUT Gateway Timeout (504)}.
     */
    public static class GatewayTimeout extends ServerErrorHttpException {

        public GatewayTimeout(String statusText, HttpHeaders headers, byte[] body,
                              Charset charset) {

            super(HttpStatus.GATEWAY_TIMEOUT, statusText, headers, body, charset);
        }
    }

}

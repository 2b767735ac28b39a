/*
 * Async REST client that sends microservice requests over HTTP through Apache HttpComponents
 * request factories. The constructor is private, so instances come only from create(), which
 * installs CustomResponseErrorHandler before returning the template.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import org.springframework.http.client.HttpComponentsAsyncClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.AsyncRestTemplate;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;

/**
 * Шаблон для посылки запросов микросервису по http.
 */
public final class HttpMicroServiceTemplate extends AsyncRestTemplate implements MicroServiceTemplate {

    private HttpMicroServiceTemplate() {
        // Gives AsyncRestTemplate both an async and a synchronous HttpComponents request factory.
        super(new HttpComponentsAsyncClientHttpRequestFactory(), new HttpComponentsClientHttpRequestFactory());
    }

    public static HttpMicroServiceTemplate create() {
        HttpMicroServiceTemplate httpMicroServiceTemplate = new HttpMicroServiceTemplate();
        // Set before the template is handed out, so callers of create() never get a template with
        // the default error handler.
        httpMicroServiceTemplate.setErrorHandler(new CustomResponseErrorHandler());
        return httpMicroServiceTemplate;
    }

}

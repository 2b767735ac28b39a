/*
 * Collects the pieces of one outgoing microservice call through chained setters and hands a
 * finished request to a MicroServiceTemplate. Path, path variables and query settings go straight
 * to the shared MicroServiceURIBuilder. Headers and the HTTP method are held in this object until
 * exchange is called. The two public exchange methods differ only in whether a body is included.
 * Each passes a lambda to the private exchange, which builds the URI at that moment and applies
 * the lambda to it. Headers and method are not cleared afterwards, so a second exchange sends them
 * again.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.function.Function;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;

/**
 * Шаблон для выполнения запросов к MicroServices.
 * @param <Rq> тип запроса
 * @param <Rs> тип ответа
 */
class ProxyMicroServiceExchangeTemplate<Rq, Rs> implements MicroServiceExchangeTemplate<Rq,Rs>{

    /**
     * Receives the finished RequestEntity and performs the asynchronous call whose future is
     * returned.
     */
    private final MicroServiceTemplate microServiceTemplate;
    /**
     * Every URI-related setter writes into this builder, and it is read once per exchange to
     * produce the target URI.
     */
    private final MicroServiceURIBuilder microServiceURIBuilder;
    /**
     * Starts empty; header() appends values, while accept, acceptCharset and the other typed
     * setters replace the whole value of their header.
     */
    private final HttpHeaders headers;

    /**
     * Stays null until method() is called; the request entity is built with whatever value it
     * holds at exchange time.
     */
    private HttpMethod method;

    ProxyMicroServiceExchangeTemplate(MicroServiceTemplate microServiceTemplate,
                                      MicroServiceURIBuilder microServiceURIBuilder){
        this.microServiceTemplate = microServiceTemplate;
        this.microServiceURIBuilder = microServiceURIBuilder;
        headers = new HttpHeaders();
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> path(String path) {
        microServiceURIBuilder.path(path);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> pathVariable(String name, Object value) {
        microServiceURIBuilder.variable(name, value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> queryParameter(String name, Object... values) {
        microServiceURIBuilder.param(name, values);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> query(String query) {
        microServiceURIBuilder.query(query);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> method(HttpMethod method) {
        this.method = method;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> header(String key, String... headerValues) {
        // Values are added, not set, so header("X", "a", "b") followed by header("X", "c") leaves
        // three values a, b, c under X; an empty array adds nothing.
        for (String headerValue : headerValues) {
            headers.add(key, headerValue);
        }
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> accept(MediaType... acceptableMediaTypes) {
        // setAccept overwrites any earlier Accept list, so of two accept calls only the second set
        // of types is sent.
        headers.setAccept(Arrays.asList(acceptableMediaTypes));
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> acceptCharset(Charset... acceptableCharsets) {
        headers.setAcceptCharset(Arrays.asList(acceptableCharsets));
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> ifModifiedSince(long ifModifiedSince) {
        headers.setIfModifiedSince(ifModifiedSince);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> ifNoneMatch(String... ifNoneMatches) {
        headers.setIfNoneMatch(Arrays.asList(ifNoneMatches));
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> contentLength(int contentLength) {
        headers.setContentLength(contentLength);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceExchangeTemplate<Rq, Rs> contentType(MediaType contentType) {
        headers.setContentType(contentType);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public ListenableFuture<ResponseEntity<Rs>> exchange(Rq body, ParameterizedTypeReference<Rs> responseType) {
        // The lambda captures the body but reads headers and method only when it is invoked, so
        // every setter called before exchange takes effect.
        return exchange(responseType, uri -> new RequestEntity<>(body, headers, method, uri));
    }

    /** {@inheritDoc} */
    @Override
    public ListenableFuture<ResponseEntity<Rs>> exchange(ParameterizedTypeReference<Rs> responseType) {
        return exchange(responseType, uri -> new RequestEntity<>(headers, method, uri));
    }

    private ListenableFuture<ResponseEntity<Rs>> exchange(ParameterizedTypeReference<Rs> responseType,
                                                          Function<URI, RequestEntity<Rq>> requestBuilder){
        // The URI is built here, after all setters have run, so variables registered through
        // pathVariable are expanded into the final path.
        RequestEntity<Rq> requestEntity = requestBuilder.apply(microServiceURIBuilder.build());
        return microServiceTemplate.exchange(requestEntity, responseType);
    }
}

/*
 * Accumulates the parts of a request URI on a UriComponentsBuilder supplied by the subclass and
 * turns them into a URI on build. Path segments and query parameters go straight into that
 * builder. Path variables are kept in a local map and substituted only at build time.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.util.UriComponentsBuilder;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;

/**
 * Базовый класс построения URI запроса к микросервису
 */
public abstract class UriBuilderBase implements MicroServiceURIBuilder{

    /**
     * Template variables keyed by name; registering the same name twice keeps the later value.
     */
    private final Map<String, Object> variables = new HashMap<>();

    /** Возвращает UriComponentsBuilder */
    protected abstract UriComponentsBuilder getUriComponentsBuilder();

    /** {@inheritDoc} */
    @Override
    public MicroServiceURIBuilder path(String path) {
        getUriComponentsBuilder().path(path);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceURIBuilder param(String name, Object... value) {
        getUriComponentsBuilder().queryParam(name, value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceURIBuilder variable(String name, Object value) {
        variables.put(name, value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public MicroServiceURIBuilder query(String query) {
        getUriComponentsBuilder().query(query);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public URI build() {
        // Placeholders in the path are replaced from the map before encoding; with variables
        // {id=5}, the path "/users/{id}" yields "/users/5".
        return getUriComponentsBuilder().buildAndExpand(variables).encode().toUri();
    }
}

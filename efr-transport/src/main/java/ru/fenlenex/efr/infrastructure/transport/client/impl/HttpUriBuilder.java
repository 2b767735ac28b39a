package ru.fenlenex.efr.infrastructure.transport.client.impl;

import org.springframework.web.util.UriComponentsBuilder;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;

/**
 * Реализация {@link MicroServiceURIBuilder} на основе {@link org.springframework.web.util.UriComponentsBuilder},
 * добавляющая некоторую параметризацию под наш формат построения строки запроса
 */
public class HttpUriBuilder extends UriBuilderBase implements MicroServiceURIBuilder {

    private final UriComponentsBuilder uriComponentsBuilder;

    /**
     * Private - используем фабричную статику
     *
     * @param uriString url конечного сервиса
     */
    private HttpUriBuilder(String uriString) {
        // Each instance owns its own builder, so path and query additions for one request never
        // leak into another.
        this.uriComponentsBuilder = UriComponentsBuilder.fromUriString(uriString);
    }

    /**
     * Фабрика
     *
     * @param uriString url конечного сервиса
     * @return {@link HttpUriBuilder}
     */
    public static HttpUriBuilder fromUriString(String uriString) {
        return new HttpUriBuilder(uriString);
    }

    @Override
    protected UriComponentsBuilder getUriComponentsBuilder() {
        // The base class applies path, param, variable and query calls to this builder.
        return this.uriComponentsBuilder;
    }
}

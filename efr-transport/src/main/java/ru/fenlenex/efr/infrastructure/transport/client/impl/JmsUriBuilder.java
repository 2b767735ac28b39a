package ru.fenlenex.efr.infrastructure.transport.client.impl;

import org.springframework.web.util.UriComponentsBuilder;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;

/**
 * Реализация {@link MicroServiceURIBuilder} на основе {@link org.springframework.web.util.UriComponentsBuilder},
 * добавляющая некоторую параметризацию под наш формат построения строки запроса
 */
public class JmsUriBuilder extends UriBuilderBase implements MicroServiceURIBuilder {

    /**
     * This scheme marks service addresses. The host holds the service name that
     * JMSMicroServiceRequest reads back as the destination.
     */
    private static final String SCHEME = "efr-service";

    private final UriComponentsBuilder uriComponentsBuilder;

    /**
     * Private - используем фабричную статику
     *
     * @param serviceName наименование микросервиса
     */
    private JmsUriBuilder(String serviceName) {
        this.uriComponentsBuilder = UriComponentsBuilder.newInstance().scheme(SCHEME).host(serviceName);
    }

    /**
     * Фабрика
     *
     * @param serviceName наименование микросервиса
     * @return {@link JmsUriBuilder}
     */
    public static JmsUriBuilder service(String serviceName) {
        return new JmsUriBuilder(serviceName);
    }


    @Override
    protected UriComponentsBuilder getUriComponentsBuilder() {
        return this.uriComponentsBuilder;
    }
}

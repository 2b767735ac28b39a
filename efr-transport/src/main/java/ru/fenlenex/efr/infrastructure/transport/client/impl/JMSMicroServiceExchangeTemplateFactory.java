/*
 * Creates per-service exchange templates that all send through one shared MicroServiceTemplate.
 * service(name) starts a URI with the efr-service scheme and the service name as host, then wraps
 * that builder and the template in a ProxyMicroServiceExchangeTemplate.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;

/**
 * {@link MicroServiceExchangeTemplateFactory} на основе jms
 */
public class JMSMicroServiceExchangeTemplateFactory implements MicroServiceExchangeTemplateFactory {

    /**
     * Every template this factory creates shares this one instance.
     */
    private final MicroServiceTemplate microServiceTemplate;

    public JMSMicroServiceExchangeTemplateFactory(MicroServiceTemplate microServiceTemplate) {
        this.microServiceTemplate = microServiceTemplate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <Rq, Rs> MicroServiceExchangeTemplate<Rq, Rs> service(String serviceName) {
        // Each call builds a new builder, so the path and query settings of one template cannot
        // leak into another.
        JmsUriBuilder microServiceURIBuilder = JmsUriBuilder.service(serviceName);
        return new ProxyMicroServiceExchangeTemplate<Rq, Rs>(microServiceTemplate, microServiceURIBuilder);
    }
}

/*
 * AsyncRestTemplate whose requests travel over JMS through JMSMicroServiceRequestFactory instead
 * of HTTP. The constructor is private, so create() is the only way to build one, and it installs
 * CustomResponseErrorHandler.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import org.springframework.web.client.AsyncRestTemplate;

import ru.fenlenex.efr.infrastructure.transport.JMSTransport;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;

/**
 * Реализация клиента запросов для JMS.
 */
public final class JMSMicroServiceTemplate extends AsyncRestTemplate implements MicroServiceTemplate {

    private JMSMicroServiceTemplate(JMSTransport jmsTransport) {
        // The JMS factory stands in for an HTTP connection for every request this template makes.
        super(new JMSMicroServiceRequestFactory(jmsTransport));
    }

    public static JMSMicroServiceTemplate create(JMSTransport jmsTransport) {
        JMSMicroServiceTemplate jmsMicroServiceTemplate = new JMSMicroServiceTemplate(jmsTransport);
        jmsMicroServiceTemplate.setErrorHandler(new CustomResponseErrorHandler());
        return jmsMicroServiceTemplate;
    }

}

/*
 * Request factory used by JMSMicroServiceTemplate. The async and the synchronous creation paths
 * both build the same kind of JMSMicroServiceRequest, each bound to the one JMSTransport given at
 * construction.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.AsyncClientHttpRequest;
import org.springframework.http.client.AsyncClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;

import ru.fenlenex.efr.infrastructure.transport.JMSTransport;

class JMSMicroServiceRequestFactory implements AsyncClientHttpRequestFactory, ClientHttpRequestFactory {

    private JMSTransport jmsTransport;

    JMSMicroServiceRequestFactory(JMSTransport jmsTransport) {
        this.jmsTransport = jmsTransport;
    }

    @Override
    public AsyncClientHttpRequest createAsyncRequest(URI uri, HttpMethod httpMethod) {
        return createMicroServiceRequest(uri, httpMethod);
    }

    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) {
        return createMicroServiceRequest(uri, httpMethod);
    }

    /**
     * Each call returns a new request that can be sent once. Nothing goes out until the template
     * executes it.
     */
    private JMSMicroServiceRequest createMicroServiceRequest(URI uri, HttpMethod httpMethod) {
        return new JMSMicroServiceRequest(jmsTransport, httpMethod, uri);
    }
}

/*
 * Publishes events over JMS. It converts the payload to a JSON string with Jackson and passes that
 * string, with the event name, to JMSTransport.sendBroadcastEvent.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import ru.fenlenex.efr.infrastructure.transport.JMSTransport;
import ru.fenlenex.efr.infrastructure.transport.client.BroadcastMicroServiceTemplate;

/**
 * {@link BroadcastMicroServiceTemplate} на основе jms
 */
public class JmsBroadcastMicroServiceTemplate implements BroadcastMicroServiceTemplate {

	/**
	 * All instances share one static ObjectMapper with default settings.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	private final JMSTransport jmsTransport;

	public JmsBroadcastMicroServiceTemplate(JMSTransport jmsTransport) {
		this.jmsTransport = jmsTransport;
	}

	@Override
	public void sendEvent(String eventName, Object payload) throws Exception {
		// The payload is serialized first, so a serialization error propagates as the declared
		// Exception before anything is sent.
		jmsTransport.sendBroadcastEvent(eventName, mapper.writeValueAsString(payload));
	}
}

/*
 * Supplies the transport's JMS setup from activemq-transport.properties on the classpath. This
 * covers the queue and topic names, an ActiveMQ connection factory wrapped in a caching factory,
 * and three listener container factories built on it. The request and response factories take
 * their consumer concurrency from properties. The event factory listens on a topic instead.
 */
package ru.fenlenex.efr.infrastructure.transport.support;

import javax.jms.ConnectionFactory;

import org.apache.activemq.spring.ActiveMQConnectionFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;
import org.springframework.jms.config.JmsListenerContainerFactory;
import org.springframework.jms.connection.CachingConnectionFactory;

import ru.fenlenex.efr.infrastructure.transport.TransportJMSSettings;

@Configuration
@PropertySource("classpath:activemq-transport.properties")
public class ActiveMQPropertiesTransportJMSSettings implements TransportJMSSettings {
	/**
	 * Unlike the other properties, the broker URL has no default, so it must come from the
	 * properties file or the environment.
	 */
	@Value("${services-transport.broker-url}")
	private String brokerURL;
	@Value("${services-transport.queue.response:TRANSPORT-RESPONSE-QUEUE}")
	private String responseQueue;
	@Value("${services-transport.queue.request:TRANSPORT-REQUEST-QUEUE}")
	private String requestQueue;
	@Value("${services-transport.topic.event:TRANSPORT-EVENT-TOPIC}")
	private String eventTopicName;
	/**
	 * Concurrency is a Spring "lower-upper" range; the default 3-10 lets the container scale
	 * between 3 and 10 consumers.
	 */
	@Value("${services-transport.queue.request.listener.concurrency:3-10}")
	private String requestQueueListenerConcurrency;
	@Value("${services-transport.queue.response.listener.concurrency:3-10}")
	private String responseQueueListenerConcurrency;

	@Override
	public String getRequestQueueName() {
		return requestQueue;
	}

	@Override
	public String getResponseQueueName() {
		return responseQueue;
	}

	@Override
	public String getEventTopicName() {
		return eventTopicName;
	}

	@Override
	public ConnectionFactory transportConnectionFactory() {
		// Each call builds a new ActiveMQ factory and caching wrapper. The caching layer shares
		// one connection and reuses sessions among the users of that wrapper.
		ActiveMQConnectionFactory activeMQConnectionFactory = new ActiveMQConnectionFactory();
		activeMQConnectionFactory.setBrokerURL(brokerURL);
		return new CachingConnectionFactory(activeMQConnectionFactory);
	}

	@Override
	public JmsListenerContainerFactory transportRequestListenerContainerFactory() {
		DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();

		factory.setConnectionFactory(transportConnectionFactory());
		factory.setConcurrency(requestQueueListenerConcurrency);

		return factory;
	}

	@Override
	public JmsListenerContainerFactory transportResponseListenerContainerFactory() {
		DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();

		factory.setConnectionFactory(transportConnectionFactory());
		factory.setConcurrency(responseQueueListenerConcurrency);

		return factory;
	}

	@Override
	public JmsListenerContainerFactory eventTopicListenerContainerFactory() {
		DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();

		factory.setConnectionFactory(transportConnectionFactory());
		// Pub-sub mode makes listeners consume from a topic rather than a queue. No concurrency is
		// set here, so the container default applies.
		factory.setPubSubDomain(true);

		return factory;
	}
}

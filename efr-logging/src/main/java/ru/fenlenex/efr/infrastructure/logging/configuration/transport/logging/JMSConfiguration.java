/*
 * Builds the JMS log transport bean from efr-logging.properties. The broker URL goes into an
 * ActiveMQ connection factory, which is wrapped in a caching factory. That factory is given to a
 * JmsTemplate aimed at the configured queue with a per-message time-to-live, and the template is
 * passed into JMSLogTransport. The helper methods are plain private methods, not beans, so the
 * template and factories live only inside that transport.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.transport.logging;

import static ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig.LOGGING_SERVICE_CATEGORY;

import javax.jms.ConnectionFactory;

import org.apache.activemq.spring.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.jms.annotation.EnableJms;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.core.JmsTemplate;

import ru.fenlenex.efr.infrastructure.logging.services.jms.JMSLogTransport;

/**
 * Настройка транспорта передачи логов через JMS
 */
@Configuration
@EnableJms
@PropertySource("classpath:efr-logging.properties")
public class JMSConfiguration {

    private static final Logger LOGGER = Logger.getLogger(LOGGING_SERVICE_CATEGORY + JMSConfiguration.class.getName());

    @Value("${logging.efr.channel.jms.queue-name}")
    private String queueName; // Имя очереди, в которую отправляются логи

    @Value("${logging.efr.channel.jms.broker-url}")
    private String brokerURL; // Адрес брокера очередей сообщений

    /**
     * The value is in milliseconds, as JmsTemplate.setTimeToLive expects, so the default of 1000
     * keeps a message for one second.
     */
    @Value("${logging.efr.channel.jms.message.lifetime:1000}")
    private long lifetime; // Время жизни сообщения в очереди

    @Bean
    public JMSLogTransport jmsLogTransport() {
        return new JMSLogTransport(jmsTemplate());
    }

    private JmsTemplate jmsTemplate() {
        try {
            JmsTemplate jmsTemplate = new JmsTemplate(connectionFactory());
            // Sends that name no destination go to this queue.
            jmsTemplate.setDefaultDestinationName(queueName);

            // Время жизни сообщения применяется только при явно включённых настройках QoS
            jmsTemplate.setTimeToLive(lifetime);
            jmsTemplate.setExplicitQosEnabled(true);
            return jmsTemplate;
        } catch (Exception e) {
            LOGGER.error("Ошибка конфигурирования jmsLogTransport.", e);
            // On any failure while building the template, the error is logged and null is returned
            // in place of a template, so context start-up goes on.
            return null;
        }
    }

    private ConnectionFactory connectionFactory() {
       ActiveMQConnectionFactory activeMQConnectionFactory = new ActiveMQConnectionFactory();
       activeMQConnectionFactory.setBrokerURL(brokerURL);

        // The caching wrapper lets JmsTemplate, which opens and closes a connection and session
        // for each send, reuse a shared connection and cached sessions instead.
        return new CachingConnectionFactory(activeMQConnectionFactory);
    }
}

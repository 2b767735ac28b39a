package ru.fenlenex.efr.infrastructure.logging.services.jms;

import static ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig.LOGGING_SERVICE_CATEGORY;

import org.apache.log4j.Logger;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.model.LogChannel;
import ru.fenlenex.efr.infrastructure.logging.services.LogTransport;

/**
 * Транспорт логирования через JMS.
 */
public class JMSLogTransport implements LogTransport {

    /** Логгер. */
    private static final Logger LOGGER = Logger.getLogger(LOGGING_SERVICE_CATEGORY + JMSLogTransport.class.getName());

    /** Шаблон для работы с JMS. */
    private final JmsTemplate jmsTemplate;

    /**
     * Конструктор транспорта логирования через JMS.
     *
     * @param jmsTemplate   шаблон для работы с JMS
     */
    public JMSLogTransport(JmsTemplate jmsTemplate) {
        super();
        this.jmsTemplate = jmsTemplate;
    }

    /**
     * Identifies this transport as the JMS channel.
     */
    @Override
    public LogChannel getChannel() {
        return LogChannel.JMS;
    }

    @Override
    public <LE extends SimpleLogEntry> void write(LE logEntry) {
        // A missing template makes every write a logged no-op, so the entry is dropped with only a
        // warning.
        if (jmsTemplate == null) {
            // Если не сконфигурирован JMS
            LOGGER.warn("Не сконфигурирован JMSLogTransport.");
            return;
        }

        // создание фабрики
        final MessageCreator messageCreator = new DBOLogEntryMessageCreator(logEntry);
        // и отправка сообщения
        jmsTemplate.send(messageCreator);
    }
}

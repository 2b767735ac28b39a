/*
 * Turns one log entry into a JMS text message. The constructor converts the entry to a DBOLogEntry
 * once and keeps its id and JSON body; createMessage then sends that body, tagged with the id.
 */
package ru.fenlenex.efr.infrastructure.logging.services.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.core.MessageCreator;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;

/**
 * Фабрика создания JMS-сообщения.
 */
class DBOLogEntryMessageCreator implements MessageCreator {

    /** Ключ свойства с идентификатором логированного события. */
    private static final String ID_PROPERTY = "id";

    /** Идентификатор логированного события. */
    private final String eventId;
    /** Данные сообщения. */
    private final String messageData;

    /**
     * Конструктор фабрики создания JMS-сообщений.
     *
     * @param logEntry    событие логирования
     */
    DBOLogEntryMessageCreator(SimpleLogEntry logEntry) {
        // The id is the event time in milliseconds plus six zero-padded random digits, e.g.
        // 1700000000000 and 42 give 1700000000000000042.
        final DBOLogEntry dboLogEntry = new DBOLogEntry(logEntry);
        this.eventId          = dboLogEntry.getId();
        // This is null if serialization fails, so the message body may be null.
        this.messageData      = dboLogEntry.toJSON();
    }

    @Override
    public Message createMessage(Session session) throws JMSException {
        final Message message = session.createTextMessage(messageData);
        message.setStringProperty(ID_PROPERTY, eventId);
        return message;
    }
}

package ru.fenlenex.efr.infrastructure.transport;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.jms.annotation.JmsListenerConfigurer;
import org.springframework.jms.config.JmsListenerEndpoint;
import org.springframework.jms.config.JmsListenerEndpointRegistrar;
import org.springframework.jms.config.SimpleJmsListenerEndpoint;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.SettableListenableFuture;
import org.springframework.web.client.HttpServerErrorException;

import ru.fenlenex.efr.infrastructure.transport.protocol.ProtocolHelper;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.StatusType;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.TransportEnvelope;
import ru.fenlenex.efr.infrastructure.transport.server.EventProcessor;
import ru.fenlenex.efr.infrastructure.transport.server.MessageProcessor;

/**
 * Транспорт на основе JMS реализации.
 *
 * Класс является основным классом транспорта и предоставляет:
 * <ul>
 *     <li>обработку как синхронных запросов-ответов,так и широковещательных событий,</li>
 *     <li>отсылку как синхронных запросов-ответов,так и широковещательных событий,</li>
 *     <li>инициализацию и настройку JMS для работы транспорта.</li>
 * </ul>
 */
public class JMSTransport implements JmsListenerConfigurer {

    /** logger */
    private static final Logger LOGGER = Logger.getLogger(JMSTransport.class);
    /** Имя поля-получателя сообщения  */
    private static final String SERVICE_DESTINATION_HEADER_NAME = "ServiceDestination";
    /** Имя получателя широковещательного события */
    private static final String BROADCAST_SERVICE_DESTINATION = "BROADCAST";

    /** Ожидающие ответа future по идентификатору запроса */
    private final Map<String,SettableListenableFuture<String>> replies = new ConcurrentHashMap<>();

    /** Спринговый бин для обработки запросов/ответов */
    private final JmsTemplate jmsQueueTemplate;

    /** Спринговый бин для обработки широковещательных событий */
    private final JmsTemplate jmsTopicTemplate;

    /** Информация о текущем приложении */
    private final ApplicationInfo applicationInfo;

    /** Обработчик текстовых сообщений */
    private final MessageProcessor messageProcessor;

    /** Обработчик широковещательных событий */
    private final EventProcessor eventProcessor;

    /** Настройки JMS, используемые транспортом */
    private final TransportJMSSettings transportJMSSettings;

    /**
     * Конструктор.
     *
     * @param applicationInfo информация о текущем приложении
     * @param transportJMSSettings параметры подключения к JMS
     * @param messageProcessor компонент обраборки текстовых сообщений
     * @param eventProcessor компонент обработки широковещательных сообщений
     */
    JMSTransport(ApplicationInfo applicationInfo, TransportJMSSettings transportJMSSettings,
                 MessageProcessor messageProcessor, EventProcessor eventProcessor) {
        this.applicationInfo = applicationInfo;
        this.transportJMSSettings = transportJMSSettings;
        // The two templates share one connection factory. Only the topic template is switched to
        // publish/subscribe, so events reach every subscriber while requests go to a single queue
        // consumer.
        jmsQueueTemplate = new JmsTemplate(transportJMSSettings.transportConnectionFactory());
        jmsTopicTemplate = new JmsTemplate(transportJMSSettings.transportConnectionFactory());
        jmsTopicTemplate.setPubSubDomain(true);
        this.messageProcessor = messageProcessor;
        this.eventProcessor = eventProcessor;
    }

    /**
     * Отсылает синхронный запрос сервису-получателю.
     *
     * @param serviceDestination адрес получателя запроса
     * @param payload тело запроса
     * @return future ответа на запрос
     */
    public ListenableFuture<String> sendAndReceive(String serviceDestination, String payload) {
        LOGGER.trace("Отсылка запроса сервису " + serviceDestination + ": " + payload);
        final TransportEnvelope envelope = createRequestEnvelope(serviceDestination, payload);
        final MessageCreatorImpl messageCreator = new MessageCreatorImpl(envelope);
        SettableListenableFuture<String> future = new SettableListenableFuture();
        // The future is registered before sending so that a fast reply cannot arrive before its
        // entry exists. An entry whose reply never comes stays in the map, because no timeout
        // removes it.
        replies.put(envelope.getCorrelationId(), future);
        jmsQueueTemplate.send(transportJMSSettings.getRequestQueueName(), messageCreator);
        return future;
    }

    /**
     * Осылает широковещательное событие всем участникам, зарегистрированным на прием данного события.
     *
     * @param eventName имя события
     * @param payload тело события
     * @exception Exception если при формировании или отсылки широковещательного события возникла ошибка
     */
    public void sendBroadcastEvent(String eventName, String payload) throws Exception {
        LOGGER.trace("Отсылка широковещательного запроса " + eventName + ": " + payload);
        // The event name and body are wrapped as JSON inside the envelope payload. onEvent unwraps
        // them with the matching deserialize.
        final TransportEnvelope envelope = createEventEnvelope(EventEnvelopePayload.serialize(eventName, payload));
        final MessageCreatorImpl messageCreator = new MessageCreatorImpl(envelope);
        jmsTopicTemplate.send(transportJMSSettings.getEventTopicName(), messageCreator);
    }

    /**
     * Обработчик запроса.
     *
     * @param message входящее сообщение
     */
    private void onRequest(Message message) {
        try {
            final String correlationID = message.getJMSCorrelationID();
            // A message that is not a TextMessage causes a ClassCastException. The catch below
            // only logs it, and no reply is sent.
            final String payload = ((TextMessage) message).getText();
            LOGGER.trace("Получен запрос: " + payload);
            final TransportEnvelope transportEnvelope = ProtocolHelper.deserializeEnvelope(payload);
            // Processing errors are turned into an ERROR envelope inside processMessage, so the
            // caller still receives a reply. Only transport or parse failures end up in the catch
            // and leave the caller without an answer.
            final TransportEnvelope envelope = processMessage(correlationID, transportEnvelope);
            MessageCreatorImpl messageCreator = new MessageCreatorImpl(envelope);
            jmsQueueTemplate.send(transportJMSSettings.getResponseQueueName(), messageCreator);
        } catch (Exception e) {
            LOGGER.error("Ошибка обработки запроса", e);
        }
    }

    /**
     * Обработчик широковещательного события.
     *
     * @param message входящее сообщение
     */
    private void onEvent(Message message) {
        try {
            final String payload = ((TextMessage) message).getText();
            LOGGER.trace("Получен шпроковещательный запрос: " + payload);
            TransportEnvelope transportEnvelope = ProtocolHelper.deserializeEnvelope(payload);
            EventEnvelopePayload eventEnvelopePayload = EventEnvelopePayload.deserialize(transportEnvelope.getPayload());
            eventProcessor.processEvent(eventEnvelopePayload.getEventName(), eventEnvelopePayload.getPayload());
        } catch (Exception e) {
            LOGGER.error("Ошибка обработки шпроковещательного запроса", e);
        }
    }

    /**
     * Обрабатывает сообщение.
     *
     * @param correlationID идентификатор запроса
     * @param transportEnvelope запрос
     * @return ответ на обработку
     */
    private TransportEnvelope processMessage(String correlationID, TransportEnvelope transportEnvelope) {
        try {
            String response = messageProcessor.processMessage(transportEnvelope.getPayload());
            LOGGER.trace("Получен ответ: " + response);
            // The reply goes back to the requester's UUID (its sourceService) and carries the
            // original correlation ID, which lets the sender's response selector and the replies
            // lookup both match it.
            return createSuccessResponseEnvelope(transportEnvelope.getSourceService(), response, correlationID);
        } catch (Exception e) {
            LOGGER.error("Ошибка обработки запроса " + correlationID, e);
            return createErrorResponseEnvelope(transportEnvelope.getSourceService(), e, correlationID);
        }
    }

    /**
     * Обработчик ответа на запрос.
     *
     * @param message входящее сообщение
     */
    private void onResponse(final Message message) {
        try {
            final String correlationID = message.getJMSCorrelationID();
            final String payload = ((TextMessage) message).getText();
            LOGGER.trace("Message received: " + payload);
            if (correlationID == null) {
                LOGGER.warn("Получено сообщение " + message.getJMSMessageID() + " без CorrelationId ");
            } else {
                // remove rather than get makes each future complete at most once. A duplicate
                // reply with the same correlation ID is only logged as having no future.
                final SettableListenableFuture<String> listenableFuture = replies.remove(correlationID);
                if (listenableFuture == null) {
                    LOGGER.warn("Не найдена future для CorrelationId = " + correlationID);
                } else {
                    TransportEnvelope envelope = ProtocolHelper.deserializeEnvelope(payload);
                    if (envelope.getStatus() == StatusType.OK) {
                        listenableFuture.set(envelope.getPayload());
                    } else {
                        LOGGER.error("Получена ошибка от сервиса " + envelope.getSourceService() + ": "
                                + envelope.getPayload());
                        // The remote error text is only logged. The caller sees a generic 500
                        // HttpServerErrorException, not the original message.
                        listenableFuture.setException(new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Получена обработки ответа", e);
        }
    }

    /** {@inheritDoc JmsListenerConfigurer} */
    @Override
    public void configureJmsListeners(JmsListenerEndpointRegistrar registrar) {
        // Three endpoints are registered: requests, responses and events, each with its own
        // container factory from the settings.
        registrar.registerEndpoint(createRequestEndpoint(), transportJMSSettings.transportRequestListenerContainerFactory());
        registrar.registerEndpoint(createResponseEndpoint(), transportJMSSettings.transportResponseListenerContainerFactory());
        registrar.registerEndpoint(createEventTopicEndpoint(), transportJMSSettings.eventTopicListenerContainerFactory());
    }

    /**
     * Создает описание обработчика ответов на запросы.
     *
     * @return описание обработчика
     */
    private JmsListenerEndpoint createResponseEndpoint() {
        SimpleJmsListenerEndpoint endpoint = new SimpleJmsListenerEndpoint();
        endpoint.setId("TransportResponseEndpoint" + applicationInfo.getApplicationUUID());
        endpoint.setDestination(transportJMSSettings.getResponseQueueName());
        // The selector takes only replies addressed to this instance's UUID, so several instances
        // can share one response queue without taking each other's replies.
        endpoint.setSelector(SERVICE_DESTINATION_HEADER_NAME + "='" + applicationInfo.getApplicationUUID() + "'");
        endpoint.setMessageListener(this::onResponse);
        return endpoint;
    }

    /**
     * Создает описание обработчика запросов.
     *
     * @return описание обработчика
     */
    private JmsListenerEndpoint createRequestEndpoint() {
        SimpleJmsListenerEndpoint endpoint = new SimpleJmsListenerEndpoint();
        endpoint.setId("TransportRequestEndpoint" + applicationInfo.getApplicationUUID());
        endpoint.setDestination(transportJMSSettings.getRequestQueueName());
        // Requests are accepted when they are addressed either to this exact instance (UUID) or to
        // the application name. The name form lets any instance of the application serve the
        // request.
        endpoint.setSelector(SERVICE_DESTINATION_HEADER_NAME + " IN ('" + applicationInfo.getApplicationUUID() + "', '"
                + applicationInfo.getApplicationName() + "')");
        endpoint.setMessageListener(this::onRequest);
        return endpoint;
    }

    /**
     * Создает описание обработчика широковещательных событий.
     *
     * @return описание обработчика
     */
    private JmsListenerEndpoint createEventTopicEndpoint() {
        SimpleJmsListenerEndpoint endpoint = new SimpleJmsListenerEndpoint();
        endpoint.setId("TransportEventTopicEndpoint" + applicationInfo.getApplicationUUID());
        // No selector is set, so every event on the topic reaches this instance. Filtering by
        // event name happens in the EventProcessor.
        endpoint.setDestination(transportJMSSettings.getEventTopicName());
        endpoint.setMessageListener(this::onEvent);
        return endpoint;
    }

    /**
     * Компонент создания JMS-сообщений.
     */
    private static final class MessageCreatorImpl implements MessageCreator {

        /** Методанные транспортного протокола, которые будут занесены в сообщение */
        private final TransportEnvelope envelope;

        /** Конструктор. */
        private MessageCreatorImpl (TransportEnvelope envelope) {
            this.envelope = envelope;
        }

        @Override
        public Message createMessage(Session session) throws JMSException {
            try {
                final TextMessage message = session.createTextMessage(ProtocolHelper.serialize(envelope));
                // Broadcast messages get no ServiceDestination property, because topic subscribers
                // have no selector and need none.
                if (!BROADCAST_SERVICE_DESTINATION.equals(envelope.getDestinationService())) {
                    message.setStringProperty(SERVICE_DESTINATION_HEADER_NAME, envelope.getDestinationService());
                }
                // Events have no correlation ID, so the JMS header is set only for requests and
                // responses.
                if (envelope.getCorrelationId() != null) {
                    message.setJMSCorrelationID(envelope.getCorrelationId());
                }
                return message;
            } catch (JAXBException e) {
                LOGGER.error("Ошибка сериализации сообщения", e);
                // The JAXB cause is only logged, because the JMSException constructed here carries
                // just the text.
                throw new JMSException("Ошибка сериализации сообщения");
            }
        }
    }

    /**
     * Создает конверт широковещательного события.
     *
     * @param payload тело запроса
     * @return конверт события
     */
    private TransportEnvelope createEventEnvelope(String payload) {
        return createEnvelope(BROADCAST_SERVICE_DESTINATION, payload, null, StatusType.OK);
    }

    /**
     * Создает конверт запроса.
     *
     * @param serviceDestination адрес получаетеля запроса
     * @param payload тело запроса
     * @return конверт запроса
     */
    private TransportEnvelope createRequestEnvelope(String serviceDestination, String payload) {
        return createEnvelope(serviceDestination, payload, generateCorrelationId(), StatusType.OK);
    }

    /**
     * Создает конверт успешного ответа на запрос.
     *
     * @param serviceDestination адрес получателя ответа (соответствует адресу отправителя запроса)
     * @param payload тело ответа
     * @param correlationId идентификтор запроса
     * @return конверт ответа
     */
    private TransportEnvelope createSuccessResponseEnvelope(String serviceDestination, String payload,
                                                                   String correlationId) {
        return createEnvelope(serviceDestination, payload, correlationId, StatusType.OK);
    }

    /**
     * Создает конверт ошибочного ответа на запрос.
     *
     * @param serviceDestination адрес получателя ответа (соответствует адресу отправителя запроса)
     * @param payload ошибка обработки запроса
     * @param correlationId идентификтор запроса
     * @return конверт ответа
     */
    private TransportEnvelope createErrorResponseEnvelope(String serviceDestination, Exception payload, String correlationId) {
        // Only the exception message is sent. It may be null, for example for a
        // NullPointerException without a message.
        return createEnvelope(serviceDestination, payload.getMessage(), correlationId, StatusType.ERROR);
    }

    /**
     * Создает конверт сообщения.
     *
     * @param serviceDestination адрес получателя запроса
     * @param payload тело запроса
     * @param correlationId идентификтор запроса
     * @param status статус запроса
     * @return конверт запроса
     */
    private TransportEnvelope createEnvelope(String serviceDestination, String payload, String correlationId, StatusType status) {
        final TransportEnvelope result = new TransportEnvelope();
        result.setPayload(payload);
        result.setDestinationService(serviceDestination);
        // The source is always this instance's UUID, not the application name, so replies come
        // back to exactly this instance.
        result.setSourceService(applicationInfo.getApplicationUUID());
        result.setCorrelationId(correlationId);
        result.setStatus(status);
        return result;
    }

    /** Формирует уникальный идентификатор запроса */
    private static String generateCorrelationId() {
        // Example of a result: "123e4567-e89b-12d3-a456-426614174000". The random UUID makes
        // collisions in the replies map practically impossible.
        return UUID.randomUUID().toString();
    }

    /**
     * Тело конверта широковещателього события.
     *
     * Содержит данные, которые отсылаются клиентом в широковещательном сообщении.
     */
    private static class EventEnvelopePayload {

        /**
         * The Jackson mapper is shared by all calls. The default constructor and the setters are
         * what readValue uses to fill the fields.
         */
        private static final ObjectMapper mapper = new ObjectMapper();
        /** Имя события */
        private String eventName;
        /** Тело события */
        private String payload;
        /** Конструктор по-умолчанию. */
        EventEnvelopePayload() {}

        /**
         * Конструктор.
         *
         * @param eventName имя события
         * @param payload тело события
         */
        private EventEnvelopePayload(String eventName, String payload) {
            this.eventName = eventName;
            this.payload = payload;
        }

        /**
         * Сериализует тело широковещательного события.
         *
         * @param eventName – имя события
         * @param payload – тело события
         * @return сериализованное тело широковещательного события
         * @exception IOException – если в процессе формирование тела события произошла ошибка
         */
        static String serialize(String eventName, String payload) throws IOException {
            return mapper.writeValueAsString(new EventEnvelopePayload(eventName, payload));
        }

        /**
         * Десериализует тело широковещательного события.
         *
         * @param data – сериализованное тело
         * @return десериализованное тело события
         * @exception IOException – если в процессе десериализации тела событии произошла ошибка
         */
        static EventEnvelopePayload deserialize(String data) throws IOException {
            return mapper.readValue(data, EventEnvelopePayload.class);
        }

        /**
         * Возвращает имя события.
         *
         * @return имя события
         */
        public String getEventName() {
            return eventName;
        }

        /**
         * Возвращает тело события.
         *
         * @return тело события
         */
        public String getPayload() {
            return payload;
        }
        /**
         * Устанавливает имя события.
         *
         * @param eventName имя события
         */
        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Устанавливает тело события.
         *
         * @param payload тело события
         */
        public void setPayload(String payload) {
            this.payload = payload;
        }
    }
}

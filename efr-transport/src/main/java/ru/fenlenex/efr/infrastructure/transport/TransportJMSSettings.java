package ru.fenlenex.efr.infrastructure.transport;

import javax.jms.ConnectionFactory;

import org.springframework.jms.config.JmsListenerContainerFactory;

/**
 * Настройки JMS транспорта.
 *
 * Бин реализующий данный интерфейс должен предосавлять доступ клиентам к очередям запросов и ответов, JMS конекшн
 * фабрику и настройки создания JMS соединения.
 *
 */
public interface TransportJMSSettings {

    /**
     * Возвраящает имя очереди запросов.
     *
     * @return имя очереди запросов
     */
    String getRequestQueueName();

    /**
     * Возвращает имя очереди ответов.
     *
     * @return имя очереди ответов
     */
    String getResponseQueueName();

    /**
     * Возвращает имя топика широковещательных событий.
     *
     * @return имя топика широковещательных событий
     */
    String getEventTopicName();

    /**
     * Предоставляет фабрику JMS соединений.
     *
     * @return фабрика JMS соединений
     */
    ConnectionFactory transportConnectionFactory();

    /**
     * Предоставляет настройки создания JMS соединения в части обработки входящих запросов.
     *
     * @return фабрика создания JMS соединений запросов
     */
    JmsListenerContainerFactory transportRequestListenerContainerFactory();

    /**
     * Предоставляет настройки создания JMS соединения в части обработки входящих ответов.
     *
     * @return фабрика создания JMS соединений ответов
     */
    JmsListenerContainerFactory transportResponseListenerContainerFactory();

    /**
     * Предоставляет настройки создания JMS соединения в части обработки широковещательных событий.
     *
     * @return фабрика создания JMS соединений широковещательных событий
     */
    JmsListenerContainerFactory eventTopicListenerContainerFactory();
}

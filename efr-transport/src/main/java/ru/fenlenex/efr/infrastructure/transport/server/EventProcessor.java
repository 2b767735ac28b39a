package ru.fenlenex.efr.infrastructure.transport.server;

/**
 * Обработчик событий, переданных в рамках механизма шароковещательных запросов.
 */
public interface EventProcessor {
    /**
     * Обработать пришедшее событие.
     *
     * @param eventName - наименование события,
     * @param eventDetailsJson - JSON со всеми данными о событии.
     */
    void processEvent(String eventName, String eventDetailsJson);
}

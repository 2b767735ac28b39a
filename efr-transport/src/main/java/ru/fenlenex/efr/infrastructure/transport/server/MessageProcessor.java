package ru.fenlenex.efr.infrastructure.transport.server;

/** Обработчик сообщений. */
public interface MessageProcessor {
    /**
     * Обработать принятое сообщение.
     *
     * @param request - текст сообщения,
     * @return ответное сообщение.
     * @throws Exception - в случае ошибки.
     */
    String processMessage(String request) throws Exception;
}

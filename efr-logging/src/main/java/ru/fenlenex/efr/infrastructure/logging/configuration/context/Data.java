/*
 * Snapshot of one thread's log context, read once at construction through LogContext.serialize:
 * session id, operation id, client IP and consumer identity. Calling deserialize applies it to the
 * calling thread's LogContext, and LogContext.clear with the same instance undoes that.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.context;

import ru.fenlenex.efr.infrastructure.logging.spi.services.ConsumerLogInfoProvider;

/**
 * Данные контекста.
 * <p>
 */
public class Data {
    private final LogContext logContext;

    private final String sessionId;
    private final String operationId;
    private final String clientIP;
    private final String consumerId;
    private final String consumerLastName;
    private final String consumerFirstName;
    private final String consumerMiddleName;
    private State state;

    /**
     * Reading the operation id here gives the thread a random UUID if none was set before, so the
     * snapshot carries that id.
     */
    Data(LogContext logContext, ConsumerLogInfoProvider consumerLogInfoProvider) {
        this.logContext = logContext;
        this.sessionId = logContext.getSessionId();
        this.operationId = logContext.getOperationId();
        this.clientIP = logContext.getClientIP();
        this.consumerId = consumerLogInfoProvider.getId();
        this.consumerLastName = consumerLogInfoProvider.getLastName();
        this.consumerFirstName = consumerLogInfoProvider.getFirstName();
        this.consumerMiddleName = consumerLogInfoProvider.getMiddleName();
        this.state = State.SERIALIZED;
    }

    /**
     * Each instance can be applied only once. The first call moves it to DESERIALIZED, and a
     * second call throws IllegalStateException before touching the context. If
     * LogContext.deserialize throws, the state stays SERIALIZED. To apply the same context again,
     * capture a new Data with serialize.
     */
    public void deserialize() {
        if (state == State.DESERIALIZED) {
            throw new IllegalStateException("Ошибка воостановления данных контекста (" + state + ").");
        }
        logContext.deserialize(this);
        state = State.DESERIALIZED;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public String getConsumerLastName() {
        return consumerLastName;
    }

    public String getConsumerFirstName() {
        return consumerFirstName;
    }

    public String getConsumerMiddleName() {
        return consumerMiddleName;
    }

    private enum State {
        SERIALIZED,
        DESERIALIZED
    }
}

/*
 * Common fields that ExchangeLogEntry, OperationLogEntry and SystemLogEntry inherit: the log date,
 * session, operation and consumer identifiers, the logging system, node, IP address and log type.
 * All fields start as null and none are validated. Subclasses add only their own fields on top of
 * these.
 */
package ru.fenlenex.efr.infrastructure.logging.api.model;

import java.util.Calendar;

/**
 * Общие поля записи лога
 */
public class SimpleLogEntry {
    /**
     * The getter returns the stored Calendar instance itself, and Calendar is mutable, so changing
     * the returned value changes this entry's date.
     */
    private Calendar logDate;
    private String sessionId;
    private String operationId;
    private String loggingSystem;
    private String node;
    private String ip;
    private String consumerName;
    /**
     * The type id and type name are set separately, and nothing keeps the two consistent.
     */
    private Long logTypeId;
    private String logTypeName;

    public Calendar getLogDate() {
        return logDate;
    }

    public void setLogDate(Calendar logDate) {
        this.logDate = logDate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getLoggingSystem() {
        return loggingSystem;
    }

    public void setLoggingSystem(String loggingSystem) {
        this.loggingSystem = loggingSystem;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public Long getLogTypeId() {
        return logTypeId;
    }

    public void setLogTypeId(Long logTypeId) {
        this.logTypeId = logTypeId;
    }

    public String getLogTypeName() {
        return logTypeName;
    }

    public void setLogTypeName(String logTypeName) {
        this.logTypeName = logTypeName;
    }
}

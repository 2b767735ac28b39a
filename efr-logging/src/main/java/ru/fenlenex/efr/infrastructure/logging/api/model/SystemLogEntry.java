/*
 * System log entry that adds a level, an initiator, a message and a detail string to the common
 * fields.
 */
package ru.fenlenex.efr.infrastructure.logging.api.model;

/**
 * Запись системного журнала (событие log4j)
 */
public class SystemLogEntry extends SimpleLogEntry {
    /**
     * SystemLogLevel maps one to one onto the log4j levels from FATAL to TRACE.
     */
    private SystemLogLevel level;
    private String initiator;
    /**
     * Typed as Object, so any message value is accepted unchanged.
     */
    private Object message;
    private String detail;

    public SystemLogLevel getLevel() {
        return level;
    }

    public void setLevel(SystemLogLevel level) {
        this.level = level;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

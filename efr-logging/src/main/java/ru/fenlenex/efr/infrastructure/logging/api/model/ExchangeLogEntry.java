/*
 * Log entry for one exchange with a neighbouring system, adding the system name, exchange type and
 * mode, request and response text, and duration to the common fields. Every field is a plain
 * nullable property with no checks.
 */
package ru.fenlenex.efr.infrastructure.logging.api.model;

/**
 * Запись журнала обмена со смежной системой
 */
public class ExchangeLogEntry extends SimpleLogEntry {
    private String adjacentSystem;
    private String exchangeType;
    /**
     * ExchangeMode currently defines DIRECT only.
     */
    private ExchangeMode exchangeMode;
    private String requestData;
    private String responseData;
    /**
     * Boxed, so an unset duration stays null rather than reading as 0.
     */
    private Long duration;

    public String getAdjacentSystem() {
        return adjacentSystem;
    }

    public void setAdjacentSystem(String adjacentSystem) {
        this.adjacentSystem = adjacentSystem;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public void setExchangeType(String exchangeType) {
        this.exchangeType = exchangeType;
    }

    public ExchangeMode getExchangeMode() {
        return exchangeMode;
    }

    public void setExchangeMode(ExchangeMode exchangeMode) {
        this.exchangeMode = exchangeMode;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}

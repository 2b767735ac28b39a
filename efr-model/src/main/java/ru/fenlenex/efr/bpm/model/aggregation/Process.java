/*
 * Mutable bean with an id, a definition key and a service name, all Strings stored without checks.
 * Task holds two of these, its current process and its super process, and either may be null. The
 * constructor takes id, definitionKey and serviceName in that order.
 */
package ru.fenlenex.efr.bpm.model.aggregation;

/**
 * Процесс задачи
 */
public class Process {
    private String id;
    private String definitionKey;
    private String serviceName;

    public Process() {
    }

    public Process(String id, String definitionKey, String serviceName) {
        this.id = id;
        this.definitionKey = definitionKey;
        this.serviceName = serviceName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDefinitionKey() {
        return definitionKey;
    }

    public void setDefinitionKey(String definitionKey) {
        this.definitionKey = definitionKey;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}

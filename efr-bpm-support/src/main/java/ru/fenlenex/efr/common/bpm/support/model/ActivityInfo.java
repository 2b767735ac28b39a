/*
 * Serializable holder of an activity's identity: its id, definition key and service name. It can
 * be built empty, from the three values, or by copying any ActivityIdentification.
 */
package ru.fenlenex.efr.common.bpm.support.model;

import java.io.Serializable;

import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;

/**
 * Идентификация процесса или задачи: идентификатор, ключ определения и сервис
 */
public class ActivityInfo implements ActivityIdentification, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String definitionKey;
    private String serviceName;

    /**
     * Creates an empty instance for code that fills the fields through the setters.
     */
    public ActivityInfo() {
    }

    public ActivityInfo(String id, String definitionKey, String serviceName) {
        this.id = id;
        this.definitionKey = definitionKey;
        this.serviceName = serviceName;
    }

    /**
     * Copies only the three identifying values, so the result no longer depends on the source
     * object.
     */
    public ActivityInfo(ActivityIdentification activity) {
        this(activity.getId(), activity.getDefinitionKey(), activity.getServiceName());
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

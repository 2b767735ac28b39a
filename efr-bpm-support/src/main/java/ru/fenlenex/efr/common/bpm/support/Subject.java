/*
 * Serializable bean holding a subject's client and system identifiers and the three parts of its
 * name, with a plain getter and setter for each field.
 */
package ru.fenlenex.efr.common.bpm.support;

import java.io.Serializable;

/**
 * Клиент, по которому ведётся процесс
 */
public class Subject implements Serializable {
    /**
     * Serialized instances only deserialize into a class that declares the same value, so changing
     * it breaks reading data that was written before.
     */
    private static final long serialVersionUID = 1L;

    private String clientId;
    private String systemId;
    private String surName;
    private String firstName;
    private String middleName;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }
}

/*
 * Mutable bean holding a client's two identifiers and three name parts. Both constructors and
 * every setter just store the values without validation, so any field may be null. The
 * five-argument constructor takes clientId, systemId, surName, firstName and middleName in that
 * order; all are Strings, so swapped arguments still compile.
 */
package ru.fenlenex.efr.bpm.model.aggregation;

/**
 * Клиент, по которому ведётся процесс
 */
public class Client {
    private String clientId;
    private String systemId;
    private String surName;
    private String firstName;
    private String middleName;

    /**
     * Leaves every field null until a setter is called.
     */
    public Client() {
    }

    public Client(String clientId, String systemId, String surName, String firstName, String middleName) {
        this.clientId = clientId;
        this.systemId = systemId;
        this.surName = surName;
        this.firstName = firstName;
        this.middleName = middleName;
    }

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

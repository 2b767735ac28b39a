/*
 * Mutable aggregate of a user task: its own id, key and office, plus the client, the owner,
 * creation and due times, and two Process references. Only the default constructor exists, so
 * every field starts null and is filled through setters. Setters store the passed objects
 * themselves, so later changes to a Client, Owner or Process show through the Task. Times are
 * OffsetDateTime, which keeps the offset with each instant. The task's office is separate from the
 * owner's office, and nothing here keeps the two equal.
 */
package ru.fenlenex.efr.bpm.model.aggregation;

import java.time.OffsetDateTime;

/**
 * Задача пользователя для агрегации задач сервисов
 */
public class Task {
    private String id;
    private String key;
    private String office;
    private Client client;
    private OffsetDateTime createDate;
    private OffsetDateTime dueDate;
    private Process currentProcess;
    private Process superProcess;
    private Owner owner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public OffsetDateTime getCreateDate() {
        return createDate;
    }

    public void setCreateDate(OffsetDateTime createDate) {
        this.createDate = createDate;
    }

    public OffsetDateTime getDueDate() {
        return dueDate;
    }

    public void setDueDate(OffsetDateTime dueDate) {
        this.dueDate = dueDate;
    }

    public Process getCurrentProcess() {
        return currentProcess;
    }

    public void setCurrentProcess(Process currentProcess) {
        this.currentProcess = currentProcess;
    }

    public Process getSuperProcess() {
        return superProcess;
    }

    public void setSuperProcess(Process superProcess) {
        this.superProcess = superProcess;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }
}

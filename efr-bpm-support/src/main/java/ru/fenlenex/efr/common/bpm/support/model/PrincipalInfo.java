/*
 * Serializable bean describing an employee by name parts, office, branch, personnel number and
 * list of rights, with a plain getter and setter for each field.
 */
package ru.fenlenex.efr.common.bpm.support.model;

import java.io.Serializable;
import java.util.List;

import ru.fenlenex.efr.services.auth.Right;

/**
 * Сведения о сотруднике (инициатор или исполнитель процесса)
 */
public class PrincipalInfo implements Serializable {
    /**
     * Changing this value stops instances serialized earlier from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String secondName;
    private String middleName;
    private String office;
    private String branch;
    private String personnelNumber;
    /**
     * The setter stores the given list itself rather than a copy, so later changes to that list
     * show through here. Serialization also requires that list object to be serializable.
     */
    private List<Right> rights;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getPersonnelNumber() {
        return personnelNumber;
    }

    public void setPersonnelNumber(String personnelNumber) {
        this.personnelNumber = personnelNumber;
    }

    public List<Right> getRights() {
        return rights;
    }

    public void setRights(List<Right> rights) {
        this.rights = rights;
    }
}

/*
 * Mutable bean for a task's owner: a personnel number, an office and three name parts, stored as
 * given with no validation, so any of them may be null. The family name field is called secondName
 * here, unlike surName in Client, which matters when mapping one to the other. The five-argument
 * constructor takes personnelNumber, office, secondName, firstName and middleName in that order;
 * all are Strings, so a swap still compiles.
 */
package ru.fenlenex.efr.bpm.model.aggregation;

/**
 * Исполнитель задачи
 */
public class Owner {
    private String personnelNumber;
    private String office;
    private String secondName;
    private String firstName;
    private String middleName;

    public Owner() {
    }

    public Owner(String personnelNumber, String office, String secondName, String firstName, String middleName) {
        this.personnelNumber = personnelNumber;
        this.office = office;
        this.secondName = secondName;
        this.firstName = firstName;
        this.middleName = middleName;
    }

    public String getPersonnelNumber() {
        return personnelNumber;
    }

    public void setPersonnelNumber(String personnelNumber) {
        this.personnelNumber = personnelNumber;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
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

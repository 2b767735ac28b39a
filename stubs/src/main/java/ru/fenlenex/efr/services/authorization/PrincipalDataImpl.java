// Stand-in: the principal bean of the platform's authorization library, which is not in this project.
package ru.fenlenex.efr.services.authorization;

import java.util.ArrayList;
import java.util.List;

import ru.fenlenex.efr.services.auth.Right;

public class PrincipalDataImpl implements PrincipalData {
    private String firstName;
    private String secondName;
    private String middleName;
    private String office;
    private String branch;
    private String personnelNumber;
    private List<Right> rights = new ArrayList<>();

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    @Override
    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    @Override
    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    @Override
    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    @Override
    public String getPersonnelNumber() {
        return personnelNumber;
    }

    public void setPersonnelNumber(String personnelNumber) {
        this.personnelNumber = personnelNumber;
    }

    @Override
    public List<Right> getRights() {
        return rights;
    }

    public void setRights(List<Right> rights) {
        this.rights = rights;
    }
}

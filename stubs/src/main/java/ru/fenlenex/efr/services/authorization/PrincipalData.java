// Stand-in: the principal of the platform's authorization library, which is not in this project.
package ru.fenlenex.efr.services.authorization;

import java.util.List;

import ru.fenlenex.efr.services.auth.Right;

public interface PrincipalData {
    String getFirstName();

    String getSecondName();

    String getMiddleName();

    String getOffice();

    String getBranch();

    String getPersonnelNumber();

    List<Right> getRights();
}

/*
 * Converts principal identity between three representations: PrincipalData to PrincipalInfo,
 * PrincipalInfo to PrincipalData, and UserData to PrincipalData. Each overload is picked by the
 * argument's static type. Each one copies the same seven values field by field: first, middle and
 * second name, office, branch, personnel number and rights. Rights are passed through exactly as
 * the getter returns them. A null argument throws NullPointerException on its first getter call.
 */
package ru.fenlenex.efr.common.bpm.support.utils;

import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.services.auth.UserData;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.PrincipalDataImpl;

public final class PrincipalInfoHelper
{

    /**
     * The private constructor blocks instantiation, so the class is only used through its static
     * methods.
     */
    private PrincipalInfoHelper()
    {
    }

    public static PrincipalInfo convert(PrincipalData principalData)
    {
        PrincipalInfo principalInfo = new PrincipalInfo();
        principalInfo.setFirstName(principalData.getFirstName());
        principalInfo.setMiddleName(principalData.getMiddleName());
        principalInfo.setSecondName(principalData.getSecondName());
        principalInfo.setOffice(principalData.getOffice());
        principalInfo.setBranch(principalData.getBranch());
        principalInfo.setPersonnelNumber(principalData.getPersonnelNumber());
        principalInfo.setRights(principalData.getRights());
        return principalInfo;
    }

    /**
     * This method is the reverse of the first convert. Values round-tripped through both keep the
     * same seven fields.
     */
    public static PrincipalData convert(PrincipalInfo principalInfo)
    {
        // PrincipalDataImpl is built because its setters are used to fill the result. The return
        // type stays PrincipalData.
        PrincipalDataImpl principalData = new PrincipalDataImpl();
        principalData.setFirstName(principalInfo.getFirstName());
        principalData.setMiddleName(principalInfo.getMiddleName());
        principalData.setSecondName(principalInfo.getSecondName());
        principalData.setOffice(principalInfo.getOffice());
        principalData.setBranch(principalInfo.getBranch());
        principalData.setPersonnelNumber(principalInfo.getPersonnelNumber());
        principalData.setRights(principalInfo.getRights());
        return principalData;
    }

    /**
     * The setters are called in a different order than in the other overloads, but the same seven
     * fields are copied.
     */
    public static PrincipalData convert(UserData userData)
    {
        PrincipalDataImpl principalData = new PrincipalDataImpl();
        principalData.setFirstName(userData.getFirstName());
        principalData.setSecondName(userData.getSecondName());
        principalData.setMiddleName(userData.getMiddleName());
        principalData.setOffice(userData.getOffice());
        principalData.setBranch(userData.getBranch());
        principalData.setPersonnelNumber(userData.getPersonnelNumber());
        principalData.setRights(userData.getRights());
        return principalData;
    }
}

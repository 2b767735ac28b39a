/*
 * Decides whether the current principal may complete a user task: the security context must imply
 * the permission, and, when the forbidding flag is set, the principal must not be the process
 * initiator, compared by personnel number.
 */
package ru.fenlenex.efr.common.bpm.support.engine.behaviors;

import org.apache.commons.lang.StringUtils;

import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.SecurityContext;

public class UserTaskRightBehavior {

    private PrincipalData principalData;
    private SecurityContext securityContext;

    public UserTaskRightBehavior(PrincipalData principalData, SecurityContext securityContext) {
        this.principalData = principalData;
        this.securityContext = securityContext;
    }


    public boolean hasRight(PrincipalInfo initiator, String permission, boolean forbiddenExecuteForInitiatorProcess){
        if(!securityContext.implies(permission)){
            return false;
        }

        // StringUtils.equals treats two nulls as equal, so two missing personnel numbers count as
        // the same person.
        return !forbiddenExecuteForInitiatorProcess || !StringUtils.equals(initiator.getPersonnelNumber(), principalData.getPersonnelNumber());
    }
}

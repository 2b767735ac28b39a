/*
 * Decides whether a user task passes a filter for one principal. The principal must hold the right
 * to act on the task, and the task's owner must then fit the chosen assignment mode. The
 * constructor captures the principal's personnel number and builds the rights check once, so check
 * can be called repeatedly over many tasks with the same settings.
 */
package ru.fenlenex.efr.common.bpm.support.utils;

import org.apache.commons.lang.StringUtils;

import ru.fenlenex.efr.bpm.model.aggregation.AssignedType;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.common.bpm.support.engine.behaviors.UserTaskRightBehavior;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.SecurityContext;

public class AssignedComparator
{

    private AssignedType assignedType;

    private String personnelNumber;

    private UserTaskRightBehavior userTaskRightBehavior;

    public AssignedComparator(AssignedType assignedType,
                              PrincipalData principalData, SecurityContext securityContext)
    {
        this.assignedType = assignedType;
        this.personnelNumber = principalData.getPersonnelNumber();
        this.userTaskRightBehavior = new UserTaskRightBehavior(principalData, securityContext);
    }

    public boolean check(UserTaskInfo taskInfo)
    {
        PrincipalInfo owner = taskInfo.getProcessInfo().getOwnerInfo();
        // The rights check runs first, so a task the principal may not act on is rejected whatever
        // its owner is.
        if (!userTaskRightBehavior.hasRight(taskInfo.getProcessInfo().getInitiatorProcessInfo(),
                taskInfo.getPermissionForElement(),
                taskInfo.getForbiddenExecuteForInitiatorProcess()))
        {
            return false;
        }

        if (assignedType == AssignedType.ASSIGNED)
        {
            return checkAssigned(owner);
        } else if (assignedType == AssignedType.NOT_ASSIGNED)
        {
            return checkNotAssigned(owner);
        } else
        {
            // Any other mode, including a null assignedType, accepts both unowned tasks and tasks
            // owned by this principal.
            return checkNotAssigned(owner) || checkAssigned(owner);
        }
    }
    
    private static boolean checkNotAssigned(PrincipalInfo owner)
    {
        return owner == null;
    }

    private boolean checkAssigned(PrincipalInfo owner)
    {
        // StringUtils.equals is null-safe, so an owner whose personnel number is null matches a
        // principal whose number is also null.
        return owner != null && StringUtils.equals(personnelNumber, owner.getPersonnelNumber());
    }
}

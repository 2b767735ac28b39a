/*
 * Start listener for user tasks that first stores the task's required permission and initiator
 * restriction as local variables, then re-checks whether the current process owner still holds
 * that right. The owner's PrincipalInfo is converted to principal data and wrapped in a security
 * context from the factory. UserTaskRightBehavior then checks it against the initiator info, and
 * if the check fails the owner variable is cleared.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.ExecutionListener;

import ru.fenlenex.efr.common.bpm.support.engine.behaviors.UserTaskRightBehavior;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.utils.PrincipalInfoHelper;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.SecurityContext;
import ru.fenlenex.efr.services.authorization.SecurityContextFactory;

public class ChangeOwnerListener implements ExecutionListener {

	private final SecurityContextFactory securityContextFactory;

	/**
	 * Value of the element's bpm-permission-operation-name property, fixed per user task when the
	 * BPMN is parsed.
	 */
	private final String permission;

	private final boolean forbiddenExecuteForInitiatorProcess;

	/**
	 * Package-private because CustomBpmnParseListener builds one instance for each user task it
	 * parses.
	 */
	ChangeOwnerListener(SecurityContextFactory securityContextFactory, String permission, boolean forbiddenExecuteForInitiatorProcess) {
		this.securityContextFactory = securityContextFactory;
		this.permission = permission;
		this.forbiddenExecuteForInitiatorProcess = forbiddenExecuteForInitiatorProcess;
	}

	@Override
	public void notify(DelegateExecution execution) throws Exception {
		PrincipalInfo initiatorProcessInfo = (PrincipalInfo) execution.getVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY);
		PrincipalInfo ownerProcessInfo = (PrincipalInfo) execution.getVariable(ProcessVariablesAdapter.OWNER_INFO_KEY);
		// Written before the owner check so that these local variables are set even when there is
		// no owner and the method returns early.
		execution.setVariableLocal(ProcessVariablesAdapter.PERMISSION_INFO_KEY, permission);
		execution.setVariableLocal(ProcessVariablesAdapter.FORBIDDEN_FOR_INITIATOR_INFO_KEY, forbiddenExecuteForInitiatorProcess);
		// With no owner there is nothing to re-check, and the owner stays unset.
		if (ownerProcessInfo == null) {
			return;
		}

		// The security context is built around the owner's principal, not the current caller's, so
		// the right is evaluated as the owner.
		PrincipalData principalData = PrincipalInfoHelper.convert(ownerProcessInfo);
		SecurityContext securityContext = securityContextFactory.createContext(() -> principalData);
		UserTaskRightBehavior userTaskRightBehavior = new UserTaskRightBehavior(principalData, securityContext);
		if (!userTaskRightBehavior.hasRight(initiatorProcessInfo, permission, forbiddenExecuteForInitiatorProcess)) {
			// Uses setVariable rather than the local form, so the existing owner variable is
			// updated in the scope that holds it instead of being shadowed locally.
			execution.setVariable(ProcessVariablesAdapter.OWNER_INFO_KEY, null);
		}
	}
}

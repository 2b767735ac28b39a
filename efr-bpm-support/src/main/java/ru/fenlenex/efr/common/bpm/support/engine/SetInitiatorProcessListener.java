/*
 * Builds a PrincipalInfo from the current principal's data and stores it on the execution as both
 * owner and initiator, with its office and branch, under "$"-prefixed system keys. The principal
 * is read from principalDataSource on each notify call, so the stored values belong to whoever is
 * the principal when the listener fires.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.ExecutionListener;

import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;

/**
 * Слушатель, добавляющий в контекст стартуемого процесса информацию об инициаторе и владельце процесса.
 *
 */
public class SetInitiatorProcessListener implements ExecutionListener {
	private PrincipalDataSource principalDataSource;

	/**
	 * Package-private, so only classes in this package can create the listener.
	 */
	SetInitiatorProcessListener(PrincipalDataSource principalDataSource) {
		this.principalDataSource = principalDataSource;
	}

	@Override
	public void notify(DelegateExecution execution) {
		PrincipalInfo principalInfo = toPrincipalInfo(principalDataSource.getPrincipalData());
		// The same PrincipalInfo object is passed to both setVariable calls, so owner and
		// initiator start out equal.
		execution.setVariable(ProcessVariablesAdapter.OWNER_INFO_KEY, principalInfo);
		execution.setVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY, principalInfo);
		// Office and branch are also stored as separate top-level variables, apart from the
		// principal info.
		execution.setVariable(ProcessVariablesAdapter.OFFICE_INFO_KEY, principalInfo.getOffice());
		execution.setVariable(ProcessVariablesAdapter.BRANCH_INFO_KEY, principalInfo.getBranch());
	}

	/**
	 * Преобразовать {@link PrincipalData} к {@link PrincipalInfo}
	 * @param principalData данные принципала
	 * @return принципал
	 */
	public static PrincipalInfo toPrincipalInfo(PrincipalData principalData) {
		// Copies field by field; a null principalData throws NullPointerException on the first
		// getter.
		PrincipalInfo principalInfo = new PrincipalInfo();
		principalInfo.setFirstName(principalData.getFirstName());
		principalInfo.setSecondName(principalData.getSecondName());
		principalInfo.setMiddleName(principalData.getMiddleName());
		principalInfo.setBranch(principalData.getBranch());
		principalInfo.setOffice(principalData.getOffice());
		principalInfo.setPersonnelNumber(principalData.getPersonnelNumber());
		principalInfo.setRights(principalData.getRights());

		return principalInfo;
	}
}

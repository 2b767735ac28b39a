/*
 * Execution listener that copies the initiator info variable into the owner variable, making the
 * process initiator the owner again; CustomBpmnParseListener attaches it to the end of user tasks
 * marked change-owner-to-initiator-process.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.ExecutionListener;

/**
 * Слушатель, переназначает владельца задачи на владельца процесса
 */
public class ChangeOwnerToInitiatorProcessListener implements ExecutionListener {

	@Override
	public void notify(DelegateExecution execution) throws Exception {
		execution.setVariable(ProcessVariablesAdapter.OWNER_INFO_KEY, execution.getVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY));
	}
}

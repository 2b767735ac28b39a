/*
 * Start listener for subprocess start events that copies the owner, initiator, office and branch
 * variables from the calling (super) execution into the new process, so the subprocess keeps its
 * parent's identity context.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

import java.util.Map;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.ExecutionListener;

/**
 * Слушатель, переносящий системные переменные из родительского процесса
 */
public class CopyInitiatorProcessListener implements ExecutionListener {

	@Override
	public void notify(DelegateExecution execution) {
		DelegateExecution superExecution = execution.getSuperExecution();
		// Without a super execution, for example when the process was not started from a call
		// activity, nothing is copied.
		if (superExecution == null) {
			return;
		}

		Map<String, Object> superVariables = superExecution.getVariables();

		// A variable that is missing in the parent is written here as null rather than skipped.
		execution.setVariable(ProcessVariablesAdapter.OWNER_INFO_KEY, superVariables.get(ProcessVariablesAdapter.OWNER_INFO_KEY));
		execution.setVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY, superVariables.get(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY));
		execution.setVariable(ProcessVariablesAdapter.OFFICE_INFO_KEY, superVariables.get(ProcessVariablesAdapter.OFFICE_INFO_KEY));
		execution.setVariable(ProcessVariablesAdapter.BRANCH_INFO_KEY, superVariables.get(ProcessVariablesAdapter.BRANCH_INFO_KEY));
	}
}

/*
 * Service task delegate that reports a failed subprocess to its parent. It reads the parent
 * process identity, the parent execution id and the error code from the system variables, and
 * hands them to RemoteSubprocessSupport.notifySubprocessFailed.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.springframework.stereotype.Service;

/**
 * Задача, которая уведомляет родительский процесс, что дочерний подпроцесс завершился ошибкой
 */
@Service
public class NotifySubprocessFailedTask implements JavaDelegate {

	private final RemoteSubprocessSupport remoteSubprocessSupport;

	NotifySubprocessFailedTask(RemoteSubprocessSupport remoteSubprocessSupport) {
		this.remoteSubprocessSupport = remoteSubprocessSupport;
	}

	@Override
	public void execute(DelegateExecution execution) {
		// The adapter is built over all variables visible from this execution, so system variables
		// stored on the process scope are found here.
		ProcessVariablesAdapter processVariablesAdapter = new ProcessVariablesAdapter(execution.getVariables());
		ActivityIdentification parentProcessInfo = processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.PARENT_PROCESS_INFO_KEY);
		String parentExecutionId = processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.PARENT_EXECUTION_ID);
		String errorCode = processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.SUBPROCESS_ERROR_CODE);
		// The values are passed on as read, with no checks in this method.
		remoteSubprocessSupport.notifySubprocessFailed(parentExecutionId, parentProcessInfo, errorCode);
	}
}

/*
 * Service task delegate that reports a subprocess's successful completion to its parent through
 * RemoteSubprocessSupport.notifySubprocessFinished, sending the parent identity, the parent
 * execution id and the public variables as the result.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.springframework.stereotype.Service;

/**
 * Серверная задача, сигнализирующая о том, что дочерний процесс успешно завершил работу
 */
@Service
public class NotifySubprocessFinishedSuccessTask implements JavaDelegate {

	private final RemoteSubprocessSupport remoteSubprocessSupport;

	NotifySubprocessFinishedSuccessTask(RemoteSubprocessSupport remoteSubprocessSupport) {
		this.remoteSubprocessSupport = remoteSubprocessSupport;
	}

	@Override
	public void execute(DelegateExecution execution) {
		ProcessVariablesAdapter processVariablesAdapter = new ProcessVariablesAdapter(execution.getVariables());
		ActivityIdentification parentProcessInfo = processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.PARENT_PROCESS_INFO_KEY);
		String parentExecutionId = processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.PARENT_EXECUTION_ID);
		// Only the adapter's public variables are passed as the result, not the full map returned
		// by getVariables.
		remoteSubprocessSupport.notifySubprocessFinished(parentExecutionId, parentProcessInfo, processVariablesAdapter.getPublicVariables());
	}
}

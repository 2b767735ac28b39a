/*
 * Start behavior for processes that may run only as subprocesses. The base class has already
 * required a start mode and recorded the definition key; this step refuses a direct start.
 */
package ru.fenlenex.efr.common.bpm.support.engine.behaviors;

import org.camunda.bpm.engine.impl.persistence.entity.ExecutionEntity;

import ru.fenlenex.efr.common.bpm.support.exceptions.StartSubprocessAsProcessException;
import ru.fenlenex.efr.common.bpm.support.services.StartProcessMode;

/**
 * Шаблон старта процесса. Осуществляет проверку на валидность старта процесса.
 *
 */
public class StartSubprocessBehavior extends StartProcessBehaviorBase {

	@Override
	protected void preExecute(StartProcessMode startProcessMode, ExecutionEntity executionEntity) {
		// Only DIRECT_PROCESS is refused; other modes, such as CALL_ACTIVITY, go on to the normal
		// start.
		if (startProcessMode == StartProcessMode.DIRECT_PROCESS)
			throw new StartSubprocessAsProcessException(executionEntity.getProcessDefinition().getKey());
	}
}

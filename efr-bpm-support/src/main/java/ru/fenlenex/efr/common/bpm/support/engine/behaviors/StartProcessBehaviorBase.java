package ru.fenlenex.efr.common.bpm.support.engine.behaviors;

import org.camunda.bpm.engine.impl.bpmn.behavior.FlowNodeActivityBehavior;
import org.camunda.bpm.engine.impl.persistence.entity.ExecutionEntity;
import org.camunda.bpm.engine.impl.pvm.delegate.ActivityExecution;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.services.StartProcessMode;

/**
 * Базовый класс для шаблонов старта процесса. Осуществляет проверку на валидность старта процесса.
 *
 */
public abstract class StartProcessBehaviorBase extends FlowNodeActivityBehavior {

	@Override
	public void execute(ActivityExecution execution) throws Exception {
		ExecutionEntity executionEntity = (ExecutionEntity) execution;
		String processDefinitionKey = executionEntity.getProcessDefinition().getKey();

		// The start mode must be set by the starter, either as CALL_ACTIVITY by
		// CallLocalSubprocessBehavior or by other start paths; without it the start fails.
		StartProcessMode startProcessMode = (StartProcessMode) execution.getVariable(ProcessVariablesAdapter.START_PROCESS_MODE);
		if (startProcessMode == null)
			throw new IllegalStateException("Старт процесса " + processDefinitionKey + " без заданного режима " +
					ProcessVariablesAdapter.START_PROCESS_MODE + " недоступен");

		// The definition key is recorded before preExecute, so it is already set when preExecute
		// runs.
		execution.setVariable(ProcessVariablesAdapter.PROCESS_DEFINITION_KEY, processDefinitionKey);

		// preExecute can throw and stop the start; super.execute, which leaves the start event,
		// runs only after it passes.
		preExecute(startProcessMode, executionEntity);
		super.execute(execution);
	}

	/**
	 * Проверить возможность старта процесса
	 * @param startProcessMode режим старта процесса
	 * @param execution экземпляр процесса
	 * @throws Exception если старт процесса невозможен
	 */
	protected abstract void preExecute(StartProcessMode startProcessMode, ExecutionEntity execution) throws Exception;
}

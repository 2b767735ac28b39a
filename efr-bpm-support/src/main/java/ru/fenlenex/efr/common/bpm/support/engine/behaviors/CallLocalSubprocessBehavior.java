/*
 * Replaces the engine's standard call-activity behavior for subprocesses started in the same
 * engine. It takes the called element from the original behavior. Before the child instance
 * starts, it adds system variables that mark the start as a call activity and identify the parent
 * process by instance id, definition key and this service's name. It also copies the super-process
 * info and subject from the calling execution. resolveDelegateClass returns a variable-mapping
 * adapter when a mapping was given, otherwise null.
 */
package ru.fenlenex.efr.common.bpm.support.engine.behaviors;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.impl.bpmn.behavior.CallActivityBehavior;
import org.camunda.bpm.engine.impl.persistence.entity.ExecutionEntity;
import org.camunda.bpm.engine.impl.pvm.delegate.ActivityExecution;
import org.camunda.bpm.engine.variable.VariableMap;

import ru.fenlenex.efr.common.bpm.support.SubprocessVariablesMapping;
import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.services.DelegateVariableMappingAdapter;
import ru.fenlenex.efr.common.bpm.support.services.StartProcessMode;

/**
 * Шаблон вызова локального подпроцесса.
 *
 */
public class CallLocalSubprocessBehavior extends CallActivityBehavior {
	/**
	 * May be null; resolveDelegateClass then returns null.
	 */
	private final SubprocessVariablesMapping variablesMapping;
	private final String serviceName;

	/**
	 * Конструктор
	 * @param variablesMapping маппинг переменных
	 * @param serviceName наименование сервиса
	 * @param original стандартный обработчик вызова дочернего процесса
	 */
	public CallLocalSubprocessBehavior(SubprocessVariablesMapping variablesMapping, String serviceName, CallActivityBehavior original) {
		this.variablesMapping = variablesMapping;
		this.serviceName = serviceName;

		// Without the original callable element, super.startInstance has nothing that names the
		// process to start.
		this.callableElement = original.getCallableElement();
	}

	@Override
	protected void startInstance(ActivityExecution execution, VariableMap variables, String businessKey) {
		// These values are added before super.startInstance so the child receives them as start
		// variables. StartProcessBehaviorBase in the child refuses to start without
		// START_PROCESS_MODE.
		variables.putValue(ProcessVariablesAdapter.START_PROCESS_MODE, StartProcessMode.CALL_ACTIVITY);
		variables.putValue(ProcessVariablesAdapter.PARENT_PROCESS_INFO_KEY, getProcessIdentification(execution.getProcessInstance()));
		// Copied unchanged from the caller, so top-level process info and subject pass down
		// through nested calls. If the caller lacks them, null is put.
		variables.putValue(ProcessVariablesAdapter.SUPER_PROCESS_INFO_KEY, execution.getVariable(ProcessVariablesAdapter.SUPER_PROCESS_INFO_KEY));
		variables.putValue(ProcessVariablesAdapter.SUBJECT_KEY, execution.getVariable(ProcessVariablesAdapter.SUBJECT_KEY));

		super.startInstance(execution, variables, businessKey);
	}

	/**
	 * Получить информацию об идентификаторе процесса, которому принадлежит данная задача
	 * @param processInstance идентификатор экземпляра процесса
	 * @return информация об идентификаторе процесса, которому принадлежит данная задача
	 */
	private ActivityIdentification getProcessIdentification(DelegateExecution processInstance) {
		// The definition key comes from the process definition of the engine's ExecutionEntity.
		ExecutionEntity executionEntity = (ExecutionEntity) processInstance;
		String processDefinitionKey = executionEntity.getProcessDefinition().getKey();

		return new ActivityInfo(processInstance.getProcessInstanceId(), processDefinitionKey, serviceName);
	}

	/**
	 * Wraps the configured mapping in a DelegateVariableMappingAdapter.
	 */
	public Object resolveDelegateClass(ActivityExecution execution) {
		if (variablesMapping == null)
			return null;

		return new DelegateVariableMappingAdapter(variablesMapping);
	}
}

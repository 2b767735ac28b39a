package ru.fenlenex.efr.common.bpm.support.engine.behaviors;

import java.util.Collections;
import java.util.Map;

import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.impl.bpmn.behavior.CallActivityBehavior;
import org.camunda.bpm.engine.impl.bpmn.behavior.TaskActivityBehavior;
import org.camunda.bpm.engine.impl.core.model.CallableElement;
import org.camunda.bpm.engine.impl.persistence.entity.ExecutionEntity;
import org.camunda.bpm.engine.impl.pvm.delegate.ActivityExecution;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.SubprocessVariablesMapping;
import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.Constants;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.engine.RemoteSubprocessSupport;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.services.FinishSubprocessResult;
import ru.fenlenex.efr.common.bpm.support.services.VariableScopeExecutionContext;

/**
 * Шаблон вызова удаленного подпроцесса.
 *
 */
public class CallRemoteSubprocessBehavior extends TaskActivityBehavior {
	private final SubprocessVariablesMapping variablesMapping;
	private final String remoteServiceName;
	private final String serviceName;
	private final RemoteSubprocessSupport remoteSubprocessSupport;
	private final CallableElement callableElement;

	/**
	 * Конструктор
	 * @param variablesMapping маппинг переменных
	 * @param remoteServiceName наименование сервиса, в котором нужно создать процесс
	 * @param serviceName наименование текущего сервиса
	 * @param original стандартный обработчик вызова дочернего процесса
	 */
	public CallRemoteSubprocessBehavior(SubprocessVariablesMapping variablesMapping, String remoteServiceName, String serviceName,
										CallActivityBehavior original, RemoteSubprocessSupport remoteSubprocessSupport) {
		this.variablesMapping = variablesMapping;
		this.remoteServiceName = remoteServiceName;
		this.serviceName = serviceName;
		this.remoteSubprocessSupport = remoteSubprocessSupport;

		this.callableElement = original.getCallableElement();
	}

	public void performExecution(ActivityExecution execution) throws Exception {
		String definitionKey = callableElement.getDefinitionKey(execution);
		// The adapter wraps a snapshot taken before the lambda runs; system variables are read
		// from that snapshot.
		ProcessVariablesAdapter processVariablesAdapter = new ProcessVariablesAdapter(execution.getVariables());

		// With no mapping, an empty map is sent, so no variables of the parent reach the remote
		// child.
		final Map<String, Object> variables = variablesMapping != null
				? variablesMapping.mapInputVariables(new VariableScopeExecutionContext(execution))
				: Collections.emptyMap();
		// The call to the remote service goes through the error propagation wrapper, so an
		// exception thrown while starting the call takes the BPMN error path.
		executeWithErrorPropagation(execution, () -> {
			// The execution id is sent so that the remote side can point back to this waiting
			// activity when it reports the finish.
			ListenableFuture<ActivityIdentification> subprocessInfo = remoteSubprocessSupport.startSubprocess(remoteServiceName, definitionKey,
					getProcessIdentification(execution.getProcessInstance()),
					processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.SUPER_PROCESS_INFO_KEY), execution.getId(),
					variables, processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.SUBJECT_KEY),
					processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY),
					processVariablesAdapter.getSystemVariable(ProcessVariablesAdapter.OWNER_INFO_KEY));
			RuntimeService runtimeService = execution.getProcessEngineServices().getRuntimeService();
			// The returned child id is stored as a local variable on this execution once the
			// future completes. If the remote start fails, the activity is signalled with an error
			// named by the exception's class, as the engine names an exception raised as an error.
			subprocessInfo.addCallback(result -> runtimeService.setVariableLocal(execution.getId(), ProcessVariablesAdapter.SUBPROCESS_INFO_KEY, new ActivityInfo(result)),
					ex -> runtimeService.signal(execution.getId(), Constants.SUBPROCESS_FINISHED_EVENT_NAME,
							new FinishSubprocessResult(ex.getClass().getName()), null));

			// The activity is not left here; it waits until signal is called.
			return null;
		});
	}

	public void signal(ActivityExecution execution, String signalName, Object data) throws Exception {
		// Only a FinishSubprocessResult is accepted as the result of a remote child; any other
		// payload throws.
		if (!(data instanceof FinishSubprocessResult))
			throw new IllegalArgumentException("Данные сигнала должны иметь тип " + FinishSubprocessResult.class.getName());

		FinishSubprocessResult finishSubprocessResult = (FinishSubprocessResult) data;
		if (finishSubprocessResult.isError()) {
			// On error, the child's code is raised as a BPMN error in this process; output
			// variables are then not mapped.
			propagateError(finishSubprocessResult.getErrorCode(), null, null, execution);
		} else {
			// Output mapping is skipped when there is no mapping or no returned variables.
			if (variablesMapping != null && finishSubprocessResult.getProcessVariables() != null)
				variablesMapping.mapOutputVariables(new VariableScopeExecutionContext(execution), finishSubprocessResult.getProcessVariables());
			// Only a successful child leaves by the outgoing flow; an error has already moved the
			// execution to its handler.
			leave(execution);
		}
	}

    /**
     * Получить информацию об идентификаторе процесса, которому принадлежит данная задача
     * @param processInstance идентификатор экземпляра процесса
     * @return информация об идентификаторе процесса, которому принадлежит данная задача
     */
    private ActivityIdentification getProcessIdentification(DelegateExecution processInstance) {
        ExecutionEntity executionEntity = (ExecutionEntity) processInstance;
        String processDefinitionKey = executionEntity.getProcessDefinition().getKey();

        return new ActivityInfo(processInstance.getProcessInstanceId(), processDefinitionKey, serviceName);
    }
}

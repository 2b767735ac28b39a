package ru.fenlenex.efr.common.bpm.support.engine.behaviors;

import org.camunda.bpm.engine.impl.persistence.entity.ExecutionEntity;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.exceptions.InvalidProcessDefinitionException;
import ru.fenlenex.efr.common.bpm.support.exceptions.PermissionDeniedException;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.services.RequestAdapterExecutor;
import ru.fenlenex.efr.common.bpm.support.services.StartProcessMode;
import ru.fenlenex.efr.services.authorization.SecurityContext;

/**
 * Шаблон старта процесса. Осуществляет проверку на валидность старта процесса и проверяет наличие соответствующих прав.
 *
 */
public class StartProcessBehavior extends StartProcessBehaviorBase {
	private static final String UNSUPPORTED_CALL_ACTIVITY = "Запрещен старт процесса %s, не являющегося подпроцессом, " +
			"через callActivity %s.";
	/**
	 * Сообщение о запрете доступа к запуску данного процесса
	 */
	public static final String PERMISSION_DENIED_MESSEGE = "Нет прав %s на старт процесса %s";

	private final String serviceName;
	private final RequestAdapterExecutor requestAdapterExecutor;
	private final SecurityContext securityContext;
	private final String permission;

	/**
	 * Конструктор
	 * @param securityContext контекст безопасности
	 * @param serviceName наименование текущего сервиса
	 * @param requestAdapterExecutor исполнитель запросов
	 * @param permission наименование разрешения на доступ к данному процессу
	 */
	public StartProcessBehavior(SecurityContext securityContext, String serviceName,
								RequestAdapterExecutor requestAdapterExecutor, String permission) {
		this.serviceName = serviceName;
		this.requestAdapterExecutor = requestAdapterExecutor;
		this.securityContext = securityContext;
		this.permission = permission;
	}

	@Override
	protected void preExecute(StartProcessMode startProcessMode, ExecutionEntity execution) throws Exception {
		// The permission check runs before the mode check, so a caller without rights gets
		// PermissionDeniedException even for a call-activity start.
		if (!securityContext.implies(permission))
			throw new PermissionDeniedException(String.format(PERMISSION_DENIED_MESSEGE, permission, execution.getProcessDefinition().getKey()));

		String processDefinitionKey = execution.getProcessDefinition().getKey();
		// The superExecution read below is taken to exist because a call-activity start comes from
		// a parent execution.
		if (startProcessMode == StartProcessMode.CALL_ACTIVITY) {
			// это означает что используется вариант вызова callActivity, хотя процесс является процессом верхнего уровня
			String superActivityId = execution.getSuperExecution().getActivityId();
			throw new InvalidProcessDefinitionException(String.format(UNSUPPORTED_CALL_ACTIVITY, processDefinitionKey, superActivityId));
		}

		// A top-level process names itself as the super process; CallLocalSubprocessBehavior then
		// copies this value down to its children.
		execution.setVariable(ProcessVariablesAdapter.SUPER_PROCESS_INFO_KEY, new ActivityInfo(execution.getProcessInstanceId(), processDefinitionKey, serviceName));
		// The request adapter runs last, after the checks and after the super process info has
		// been set.
		if (requestAdapterExecutor != null)
			requestAdapterExecutor.execute(execution);
	}
}

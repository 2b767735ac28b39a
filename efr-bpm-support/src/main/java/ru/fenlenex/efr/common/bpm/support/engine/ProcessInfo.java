package ru.fenlenex.efr.common.bpm.support.engine;

import java.util.Map;
import java.util.Set;

import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.model.ExecutionState;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;

/**
 * Информация об экземпляре процесса
 */
public interface ProcessInfo extends ActivityIdentification {

	/**
	 * Показывает, выполняется ли экземпляр процесса в данный момент
	 */
	boolean isActive();

	/**
	 * Возвращает пользовательскую задачу экземпляра процесса
	 */
	ActivityIdentification getUserTask();

	/**
	 * Переменные экземпляра процесса
	 */
	Map<String, Object> getVariables();

	/**
	 * Субъект процесса
	 */
	Subject getSubject();

	/**
	 * Возвращает информацию об экземпляре родительского процесса
	 *
	 * @return экземпляр процесса или null, если родительского процесса нет
	 */
	ActivityIdentification getParentProcess();

	/**
	 * Возвращает информацию об экземпляре процесса, из которого был запущен внешний сабпроцесс
	 * текущего экземпляра процесса.
	 *
	 * @return экземпляра процесса или null, если соответствующего экземпляра процесса нет
	 */
	ActivityIdentification getSuperProcess();

	/**
	 * Показывает, является ли текущий экземпляр процесса внешним сабпроцессом
	 */
	boolean isSuper();

	/**
	 * Возвращает состояние экземпляра процесса
	 */
	Set<ExecutionState> getExecutionState();

	/**
	 * Возвращает информацию о владельце экземпляра процесса на данный момент
	 */
	PrincipalInfo getOwnerInfo();

	/**
	 * Возвращает информацию об инициаторе экземпляра процесса
	 */
	PrincipalInfo getInitiatorProcessInfo();

	/**
	 * Возвращает информацию об офисе экземпляра процесса
	 */
	String getOfficeInfo();
}

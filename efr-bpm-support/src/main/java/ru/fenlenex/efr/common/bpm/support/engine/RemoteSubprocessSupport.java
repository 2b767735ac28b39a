package ru.fenlenex.efr.common.bpm.support.engine;

import java.util.Map;

import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;

/**
 * Основные методы по работе с удаленными подпроцессами
 *
 */
public interface RemoteSubprocessSupport {
	/**
	 * Создать процесс.
	 * @param targetService идентификатор сервиса, в котором нужно создать процесс
	 * @param definitionKey ключ определение процесса
	 * @param superExecutionInfo идентификатор в основном процессе, в котором находится данный процесс в качестве подпроцесса
	 * @return информация об идентификаторе стартованного процесса
	 * @throws Exception если возникла ошибка
	 */
	ListenableFuture<ActivityIdentification> startSubprocess(String targetService, String definitionKey, ActivityIdentification parentExecutionInfo,
					ActivityIdentification superExecutionInfo, String superExecutionId, Map<String, Object> variables,
					Subject subject, PrincipalInfo initiator, PrincipalInfo owner) throws Exception;

	/**
	 * Уведомить подпроцесс о его завершении.
	 * @param targetService идентификатор сервиса, в котором находится данный процесс
	 * @param processInstance информация об идентификаторе процесса, которому отправляется уведомление
	 * @param variables параметры закрытия
	 */
	void notifySubprocessFinished(String targetService, ActivityIdentification processInstance, Map<String, Object> variables);

	/**
	 * Уведомить подпроцесс об ошибке при завершении.
	 * @param targetService идентификатор сервиса, в котором находится данный процесс
	 * @param processInstance информация об идентификаторе процесса, которому отправляется уведомление
	 * @param errorCode код ошибки
	 */
	void notifySubprocessFailed(String targetService, ActivityIdentification processInstance, String errorCode);


	/**
	 * Получить информацию о подпроцессе.
	 * @param activityIdentification идентификатор подпроцесса
	 * @return информация о подпроцессе
	 * @throws Exception если возникла ошибка
	 */
	SubprocessInfo getSubprocessInfo(ActivityIdentification activityIdentification) throws Exception;
}

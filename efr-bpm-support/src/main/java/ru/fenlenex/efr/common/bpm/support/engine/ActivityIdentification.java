package ru.fenlenex.efr.common.bpm.support.engine;

/**
 * Идентификация процесс/задачи
 */
public interface ActivityIdentification {

	/**
	 * Возвращает ID процесс/задачи
	 */
	String getId();

	/**
	 * Возвращает имя сервиса, где был запущен процесс
	 */
	String getServiceName();

	/**
	 * Возвращает имя определения процесса или задачи, в зависимости от типа
	 */
	String getDefinitionKey();
}

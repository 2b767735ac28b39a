package ru.fenlenex.efr.common.bpm.support.engine;

import java.util.Date;

/**
 * Информация об UserTask процесса
 *
 */
public interface UserTaskInfo extends ActivityIdentification {
	/**
	 * Получить идентификатор процесса, содержащего данную задачу
	 */
	String getProcessId();

	/**
	 * Признак активной задачи
	 * @return стоит ли задача в списке активный
	 */
	boolean isActive();

	/**
	 * Получить информацию о процессе, содержащем данную задачу
	 */
	ProcessInfo getProcessInfo();

	/**
	 * Признак запрета выполнения задачи инициатору процесса
	 * @return true, если да и false в противном случае
	 */
	boolean getForbiddenExecuteForInitiatorProcess();
	
	/**
	 * Атрибуты запрошенного разрешения
	 * @return строка атрибутов разрешения
	 */
	String getPermissionForElement();

	/**
	 * Дата создания задачи
	 */
	Date getCreateDate();

	/**
	 * Дата выполнения задачи
	 */
	Date getDueDate();
}

package ru.fenlenex.efr.common.bpm.support.engine;

import java.util.Set;

import ru.fenlenex.efr.common.bpm.support.model.ExecutionState;

/**
 * Информация о дочернем процессе
 *
 */
public interface SubprocessInfo extends ActivityIdentification {
	/**
	 * Выполняется ли процесс
	 * @return признак выполнения процесса
	 */
	boolean isActive();

	/**
	 * Получить UserTask привязанной к дочернему процессу ({@link ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo}).
	 * @return информация об UserTask процесса
	 */
	ActivityIdentification getUserTask();

	/**
	 * Получить состояния подпроцесса
	 * @return состояние дочернего процесса
	 */
	Set<ExecutionState> getExecutionState();
}

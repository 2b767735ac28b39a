/*
 * Names shared by the engine classes: the finish signal for remote subprocesses and the wrapper
 * process definition key.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

/**
 * Общие константы для engine
 */
public interface Constants {
	/**
	 * CustomBpmnParseListener uses this as the signal name in the subscription it adds to remote
	 * call activities.
	 */
	String SUBPROCESS_FINISHED_EVENT_NAME = "$subprocess-finished-event$";

	String REMOTE_SUBPROCESS_WRAPPER_PROCESS_DEFINITION_KEY = "REMOTE_SUBPROCESS_WRAPPER";
}

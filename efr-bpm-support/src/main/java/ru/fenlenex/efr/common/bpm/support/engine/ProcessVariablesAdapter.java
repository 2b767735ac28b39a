package ru.fenlenex.efr.common.bpm.support.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Адаптер для работы с переменными процесса.
 *
 */
public class ProcessVariablesAdapter {

	/**
	 * Префикс для системный переменных, начинающихся с $. Это зарезервированные для системы переменные, пользователь
	 * не имеет права добавлять их исалько с помощью специальных API.
	 */
	private static final String SYSTEM_VARIABLE_KEY_PREFIX = "$";

	/**
	 * Ключ определения процесса.
	 */
	public static final String PROCESS_DEFINITION_KEY = systemVariable("process-definition-key");

	/**
	 * Ключ идинтификатора родителя.
	 */
	public static final String PARENT_EXECUTION_ID = systemVariable("parent-execution-id");

	/**
	 * Ключ режима старта процесса
	 */
	public static final String START_PROCESS_MODE = systemVariable("start-process-mode");

	/**
	 * Ключ с информацией о родительском процессе
	 */
	public static final String PARENT_PROCESS_INFO_KEY = systemVariable("parent-process-info");

	/**
	 * Ключ с информацией о процессе верхнего уровня
	 */
	public static final String SUPER_PROCESS_INFO_KEY = systemVariable("super-process-info");

	/**
	 * Ключ с информацией о дочернем процессе
	 */
	public static final String SUBPROCESS_INFO_KEY = systemVariable("subprocess-info");

	/**
	 * Ключ с информацией об идентификаторе вызываемого по идентификатору определения процесса
	 */
	public static final String CALLED_SUBPROCESS_DEFINITION_KEY = systemVariable("called-subprocess-definition-key");

	/**
	 * Ключ с информацией об ошибке вызываемого процесса
	 */
	public static final String SUBPROCESS_ERROR_CODE = systemVariable("subprocess-error-code");

	/**
	 * Ключ для хранения информации об инициаторе процесса.
	 */
	public static final String INITIATOR_PROCESS_INFO_KEY = systemVariable("initiator-process-info");

	/**
	 * Ключ для хранения информации о владельце процесса.
	 */
	public static final String OWNER_INFO_KEY = systemVariable("owner-info");

	/**
	 * Ключ для хранения информации о подразделении процесса.
	 */
	public static final String BRANCH_INFO_KEY = systemVariable("branch-info");

	/**
	 * Ключ для хранения информации об отделении процесса.
	 */
	public static final String OFFICE_INFO_KEY = systemVariable("office-info");

	/**
	 * Ключ для хранения информации об атрибутах запрошенного разрешения
	 */
	public static final String PERMISSION_INFO_KEY = systemVariable("permission-info");

	/**
	 * Ключ для хранения информации о запрете инициатору процесса
	 */
	public static final String FORBIDDEN_FOR_INITIATOR_INFO_KEY = systemVariable("forbidden-for-initiator-info");

	/**
	 * Ключ для хранения предмета процесса.
	 */
	public static final String SUBJECT_KEY = systemVariable("subject");

	/**
	 * The map passed in is kept by reference, not copied, so later changes to it show through
	 * every getter here.
	 */
	private Map<String, Object> variables;

	public ProcessVariablesAdapter(Map<String, Object> variables) {
		this.variables = variables;
	}

	/**
	 * Получить системную переменную
	 * @param key ключ
	 * @param <T> тип
	 * @return значение
	 */
	@SuppressWarnings("unchecked")
	public <T> T getSystemVariable(String key) {
		// Only "$"-prefixed keys may be read here; a public key is rejected rather than returned
		// as null, while a missing system key just gives null.
		if (!isSystemVariable(key))
			throw new IllegalArgumentException("Ключ " + key + " не является системным.");

		// The cast is unchecked, so a wrong T fails only where the caller uses the result, not
		// here.
		return (T) variables.get(key);
	}

	/**
	 * Получить публичные переменные, т.е. не системные
	 */
	public Map<String, Object> getPublicVariables() {
		// A fresh map is built on every call, so changes to the result never reach the wrapped
		// variables.
		Map<String, Object> result = new HashMap<>();
		for (Map.Entry<String, Object> variable : variables.entrySet()) {
			// A null key would throw a NullPointerException here, because startsWith is called on
			// it.
			if (!isSystemVariable(variable.getKey()))
				result.put(variable.getKey(), variable.getValue());
		}

		return result;
	}

	/**
	 * Проверить, является ли данный ключ ключом системной переменной
	 * @param key ключ
	 * @return признак системной переменной
	 */
	private static boolean isSystemVariable(String key) {
		// Only the first character counts: "$x" is a system key, while "a$x" and "" are public.
		return key.startsWith(SYSTEM_VARIABLE_KEY_PREFIX);
	}

	/**
	 * Проверяет, является ли данный ключ системным, и выбрасывает исключение, если является
	 */
	public static void assertNotSystemVariable(String key) {
		// Callers use this to stop user code from writing reserved keys; reading them goes through
		// getSystemVariable instead.
		if (isSystemVariable(key))
			throw new IllegalArgumentException("Переменные, начинающиеся с $, зарезервированы.");
	}

	/**
	 * Создать имя для служебной переменной.
	 * @param name имя переменной
	 * @return полное имя переменной
	 */
	public static String systemVariable(String name) {
		// For example, "subject" becomes "$subject"; every constant above is built this way, so
		// they all pass isSystemVariable.
		return SYSTEM_VARIABLE_KEY_PREFIX + name;
	}
}

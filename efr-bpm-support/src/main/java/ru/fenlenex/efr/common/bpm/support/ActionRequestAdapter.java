package ru.fenlenex.efr.common.bpm.support;

/**
 * Интерфейс адаптера для вызовов обработчиков действий задач в процессах.
 *
 * @param <RequestType> тип запроса, передаваемого обработчику действия задачи.
 */
public interface ActionRequestAdapter<RequestType> {

    /**
     * Вызывает обработчик действия задачи. Осуществляет необходимые преобразования запроса из контекста исполнения
     * процесса.
     *
     * @param execution  контекст исполнения процесса.
     * @param handler    обработчик действия задачи.
     * @throws Exception при ошибке выполнения действия задачи.
     */
    void process(ExecutionContext execution, RequestType handler) throws Exception;
}

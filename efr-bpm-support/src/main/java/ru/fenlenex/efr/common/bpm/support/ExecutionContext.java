package ru.fenlenex.efr.common.bpm.support;

import java.util.Map;

import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;

/**
 * Интерфейс контекста исполнения процесса.
 */
public interface ExecutionContext {

    /**
     * Возвращает значение переменной процесса.
     *
     * @param name  имя переменной.
     * @return значение переменной.
     */
    Object getVariable(String name);

    /**
     * Сохраняет значение переменной процесса.
     *
     * @param name   имя переменной.
     * @param value  значение переменной.
     */
    void setVariable(String name, Object value);

    /**
     * Удаляет значение переменной процесса.
     *
     * @param name  имя переменной.
     * @return значение переменной или null если переменная не определена.
     */
    Object removeVariable(String name);

    /**
     * Сохраняет переменные процесса.
     *
     * @param variables переменные процесса.
     */
    void setVariables(Map<String, Object> variables);

    /**
     * Subject of the process, returned by ProcessRepresentationBuilder along with the variables.
     */
    Subject getSubject();

    void setSubject(Subject subject);

    /**
     * Возвращает переменные процесса.
     *
     * @return переменные процесса.
     */
    Map<String, Object> getVariables();

    /**
     * Owner of the process. ProcessRepresentationBuilder exposes it as ownerInfo.
     */
    PrincipalInfo getOwnerInfo();

    /**
     * Principal that started the process, as distinct from its owner.
     */
    PrincipalInfo getInitiatorProcessInfo();

    /**
     * Office and branch of the process, returned as plain strings.
     */
    String getOfficeInfo();

    String getBranchInfo();
}

package ru.fenlenex.efr.test.infrastructure.transport.rest;

/**
 * Функциональный интерфейс для описания правил валидации результата запроса.
 *
 * @param <RS> шаблон для результата
 *
 * @see MockRest
 * @see MockRestRule
 */
public interface ResultMatcher<RS> {

    /**
     * Функциональный метод для валидации результата запроса. В метод на вход приходит объект {@link RestResult},
     * из которого можно получить ответ на запрос.
     *
     * @param result результат запроса
     * @throws Exception исключение в случае несоотвествия ожиданиям
     */
    void match(RestResult<RS> result) throws Exception;

}

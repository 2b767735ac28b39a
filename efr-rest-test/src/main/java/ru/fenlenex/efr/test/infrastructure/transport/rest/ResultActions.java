package ru.fenlenex.efr.test.infrastructure.transport.rest;

/**
 * Основной интерфейс для цепочки последующих вызовов методов. См. {@link MockRest} для примера использования данного
 * интерфейса
 *
 * @see MockRest
 *
 * @param <RS> шаблон типа результата
 */
public interface ResultActions<RS> {

    /**
     * The raw variants allow matchers written without the response type.
     */
    ResultActions andExpect(ResultMatcher matcher) throws Exception;

    ResultActions<RS> andExpectSafe(ResultMatcher<RS> matcher) throws Exception;

    ResultActions<RS> andExpectBodySafe(Matcher<RS> matcher) throws Exception;

    RestResult<RS> andReturn();

    RS andReturnBody();

}

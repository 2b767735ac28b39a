/*
 * Runs checks supplied by the caller against one stored result and returns itself so that calls
 * chain. It can also hand back the whole result or only its body.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

/**
 * Класс, который содержит методы для валидации и работы с результатом запроса.
 *
 * @param <RS> шаблон типа результата запроса
 */
public class RestResultActions<RS> implements ResultActions<RS> {

    private final RestResult<RS> restResult;

    public RestResultActions(RestResult<RS> restResult) {
        this.restResult = restResult;
    }

    @Override
    public ResultActions andExpect(ResultMatcher matcher) throws Exception {
        // The matcher is a raw ResultMatcher, so the compiler does not tie its type to RS;
        // andExpectSafe passes the same result to a typed matcher.
        matcher.match(restResult);
        return this;
    }

    @Override
    public ResultActions<RS> andExpectSafe(ResultMatcher<RS> matcher) throws Exception {
        matcher.match(restResult);
        return this;
    }

    @Override
    public ResultActions<RS> andExpectBodySafe(Matcher<RS> matcher) throws Exception {
        matcher.match(restResult.getResponse().getBody());
        return this;
    }

    @Override
    public RestResult<RS> andReturn() {
        return restResult;
    }

    @Override
    public RS andReturnBody() {
        return restResult.getResponse().getBody();
    }

}

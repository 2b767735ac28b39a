package ru.fenlenex.efr.test.infrastructure.transport.rest.matchers;

import org.hamcrest.Matcher;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.springframework.http.MediaType;

import ru.fenlenex.efr.test.infrastructure.transport.rest.ResultMatcher;

/**
 * Фабрика для создания {@link ResultMatcher}ов, которые проверяют заголовки ответов.
 * Можно заметить, что помимо контрола значений, он также проверяет и их наличие.
 * Например, если ожидается «isNotNull()», он будет ожидать что ответ
 * Заголовок будет указан, но с любым значением;
 * А если значение не указано, это тоже ошибка.
 *
 * @param <RS> тип контейнера результата
 */
public class HeaderResultMatchers<RS> {

    /**
     * Утвержденный Location (конечная точка)
     */
    public ResultMatcher<RS> location(Matcher<? super String> matcher) {
        // Throws NullPointerException rather than an assertion failure when the response has no
        // Location header; only the path part is compared.
        return result -> MatcherAssert.assertThat("Response Location header",
                result.getResponse().getHeaders().getLocation().getPath(), matcher);

    }

    /**
     * Утверждает «Content-Length».
     */
    public ResultMatcher<RS> contentLength(Matcher<? super Long> matcher) {
        // Spring returns -1 when Content-Length is absent, so a missing header shows up as -1.
        return result -> MatcherAssert.assertThat("Response Content-Length header",
                result.getResponse().getHeaders().getContentLength(), matcher);
    }

    /**
     * Утверждает «Content-Type».
     */
    public ResultMatcher<RS> contentType(Matcher<? super MediaType> matcher) {
        // Null when the header is absent, which the matcher must then reject.
        return result -> MatcherAssert.assertThat("Response Content-Type header",
                result.getResponse().getHeaders().getContentType(), matcher);
    }

    /**
     * Утверждает хедер на равенство.
     */
    public ResultMatcher<RS> stringValue(String name, String value) {
        return stringValue(name, Matchers.is(value));
    }

    /**
     * Утверждает хедер по мэтчеру
     */
    public ResultMatcher<RS> stringValue(String name, Matcher<? super String> matcher) {
        // Only the first value of a repeated header is checked; an absent header gives null.
        return result -> MatcherAssert.assertThat("Response header '" + name + "'",
                result.getResponse().getHeaders().getFirst(name), matcher);
    }
}

package ru.fenlenex.efr.test.infrastructure.transport.rest.matchers;

import org.hamcrest.Matcher;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;

import ru.fenlenex.efr.test.infrastructure.transport.rest.ResultMatcher;

/**
 * Фабрика для создания {@link ResultMatcher}ов для различных случаев валидации.
 *
 * @param <RS> тип контейнера результата
 */
public class TypeSafeContentResultMatchers<RS> {

    private final Class<RS> expectedType;

    /**
     * Stored for the runtime isA check in body.
     */
    public TypeSafeContentResultMatchers(Class<RS> expectedType) {
        this.expectedType = expectedType;
    }

    /**
     * Валидация тела ответа
     */
    public ResultMatcher<RS> body(Matcher<RS> matcher) {
        // allOf checks the class first, so the given matcher is applied to a value of the expected
        // type.
        return result -> MatcherAssert.assertThat(result.getResponse().getBody(),
                Matchers.allOf(
                        Matchers.isA(expectedType),
                        matcher
                )
        );
    }

}

package ru.fenlenex.efr.test.infrastructure.transport.rest.matchers;

import org.hamcrest.Matcher;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.springframework.data.domain.Page;

import ru.fenlenex.efr.test.infrastructure.transport.rest.ResultMatcher;

/**
 * Фабрика для создания {@link ResultMatcher}ов для различных случаев валидации.
 *
 * @param <RS> тип контейнера результата
 */
public class ContentResultMatchers<RS> {

    /**
     * Bean property name read through its getter by hasProperty.
     */
    private static final String ID_PROPERTY_NAME = "id";

    /**
     * Валидация тела ответа.
     */
    public ResultMatcher<RS> body(Matcher matcher) {
        return result -> MatcherAssert.assertThat(result.getResponse()
                .getBody(), matcher);
    }

    /**
     * Валидация заданного ID для объекта, полученного в теле ответа
     */
    public ResultMatcher<RS> hasId(Long id) {
        // Compares with is(id), so a null id expects a null property value.
        return body(Matchers.hasProperty(ID_PROPERTY_NAME, Matchers.is(id)));
    }

    /**
     * Использование указанного {@link Matcher}, чтоб проверить postcondition-и множества страниц результата
     */
    @SuppressWarnings("unchecked")
    public ResultMatcher<RS> page(Matcher matcher) {
        return result -> {
            // Raw cast: a body that is not a Page fails with ClassCastException rather than an
            // assertion error.
            Page<Object> body = (Page) result.getResponse().getBody();
            // Only the page content is checked; total counts and page number are not.
            MatcherAssert.assertThat(body.getContent(), matcher);
        };
    }
}

package ru.fenlenex.efr.test.infrastructure.transport.rest.matchers;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Фабрика для создания различных {@link ru.fenlenex.efr.test.infrastructure.transport.rest.ResultMatcher}ов,
 * служащих для валидации конкретных аспектов
 * результата тестового прогона, таких как тело ответа, статус, заголовки, и пр.
 * Этот класс проще всего подключать через статический импорт, который позволяет писать
 * постановки тестов с меньшей избыточностью, чем если явно создавать эти матчеры.
 */
public class MockRestResultMatchers {

    /**
     * Raw type, for tests that do not bind the response type.
     */
    public static StatusResultMatchers status() {
        return new StatusResultMatchers<>();
    }

    /**
     * The argument only fixes the generic type; it is never read.
     */
    public static <RS> StatusResultMatchers<RS> status(Class<RS> responseType) {
        return new StatusResultMatchers<>();
    }

    /**
     * Same as above for generic response types such as lists.
     */
    public static <RS> StatusResultMatchers<RS> status(ParameterizedTypeReference<RS> responseType) {
        return new StatusResultMatchers<>();
    }

    /**
     * Фабрика для создания {@link HeaderResultMatchers} для различных
     * исследований заголовков ответа.
     */
    public static HeaderResultMatchers header() {
        return new HeaderResultMatchers<>();
    }

    public static <RS> HeaderResultMatchers<RS> header(Class<RS> responseType) {
        return new HeaderResultMatchers<>();
    }

    /**
     * Фабрика для создания {@link ContentResultMatchers} для различных
     * проверок содержимого ответа.
     */
    public static ContentResultMatchers content() {
        // Raw and untyped: the body is not checked against any class.
        return new ContentResultMatchers<>();
    }

    /**
     * Only this overload checks the body type at runtime.
     */
    public static <RS> TypeSafeContentResultMatchers<RS> content(Class<RS> responseType) {
        return new TypeSafeContentResultMatchers<>(responseType);
    }

    /**
     * The type reference only fixes RS; no runtime type check is made, since generic arguments are
     * erased.
     */
    public static <RS> ContentResultMatchers<RS> content(ParameterizedTypeReference<RS> responseType) {
        return new ContentResultMatchers<>();
    }


}

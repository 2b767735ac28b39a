package ru.fenlenex.efr.test.infrastructure.transport.rest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Класс для создания JUnit {@link TestRule} правила, которое инициализирует класс-обертку
 * {@link MockRest} для выполнения запросов внутри модульных тестов
 *
 * @see MockRest
 */
public class MockRestRule implements TestRule {

    private final List<TransportFactory> transports;
    private MockRestRepeat statement;

    /**
     * Конструктор
     *
     * @param transports набор фабрик для создания экземпляров {@link Transport}
     */
    public MockRestRule(TransportFactory... transports) {
        // Factories are kept as given; nothing is created until the test runs.
        this.transports = Arrays.asList(transports);
    }

    /**
     * Конструктор
     *
     * @param transports набор объектов для обертки {@link MockRest}
     */
    public MockRestRule(Transport... transports) {
        // Checked only with assertions enabled; the transport is used as is otherwise.
        assert Arrays.stream(transports)
            .noneMatch(t -> t.getTemplate() == null) :
            "Найден транспорт содержащий пустой MicroServiceTemplate. Если MicroServiceTemplate инжектится через " +
                "Spring, то рекомендуется использовать TransportFactory";
        // Wraps each transport in a factory that returns the same instance every time.
        this.transports = Arrays.stream(transports)
            .map(t -> (TransportFactory) () -> t)
            .collect(Collectors.toList());
    }

    /**
     * Возвращает экземпляр класса {@link MockRest}, созданный для текущего транспорта
     *
     * @return {@link MockRest} объект для выполнения запросов
     */
    public MockRest init() {
        // Before apply has run, statement is null and this throws NullPointerException; inside a
        // test it returns the MockRest for the transport currently running.
        return statement.getCurrentMockRest();
    }

    public Statement apply(Statement base, Description description) {
        // A new repeating statement per test, so init always reads the one for the current test.
        statement = new MockRestRepeat(base, description, transports);
        return statement;
    }

}

package ru.fenlenex.efr.infrastructure.logging.model;

import java.util.Arrays;

/**
 * Канал ведения лога - логгирование в консоль или в очередь.
 */
public enum LogChannel {
    CONSOLE, // Логгирование в консоль
    JMS;  // Логгирование в очередь

    /**
     * Разобрать строку в значение канала. По умолчанию канал {@code CONSOLE}
     *
     * @param value - строковое значение канала
     * @return - значение канала логгирования
     */
    public static LogChannel parse(String value) {
        // Case-sensitive match on the constant name. Null, empty or unknown values fall back to
        // CONSOLE.
        return Arrays.stream(LogChannel.values())
                .filter(c -> c.name().equals(value))
                .findFirst().orElse(CONSOLE);
    }
}

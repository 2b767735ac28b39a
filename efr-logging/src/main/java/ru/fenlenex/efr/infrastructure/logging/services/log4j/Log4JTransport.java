package ru.fenlenex.efr.infrastructure.logging.services.log4j;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.log4j.Logger;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.model.LogChannel;
import ru.fenlenex.efr.infrastructure.logging.services.LogTransport;

/**
 * Адаптер механизма логирования log4j.
 */
public class Log4JTransport  implements LogTransport {

    /** Логгер. */
    private static final Logger LOGGER = Logger.getLogger("EFRLog4JTransport");

    /** Преобразователь в JSON. */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * This transport reports itself as the console channel even though output goes wherever the
     * log4j logger is configured.
     */
    @Override
    public LogChannel getChannel() {
        return LogChannel.CONSOLE;
    }

    /**
     * The entry is written only when this logger is enabled at TRACE level, the lowest, so any
     * configured level above that silently discards it.
     */
    @Override
    public <LE extends SimpleLogEntry> void write(LE logEntry) {
        // Не забываем, что TRACE пишет все.
        LOGGER.trace(toJSON(logEntry));
    }

    /**
     * Вспомогательный метод для преобразования событий логирования к строке в формате JSON.
     *
     * @param object    событие логирования
     * @return          строка в формате JSON или {@code null} - в случае ошибки сериализации
     */
    private static String toJSON(Object object) {
        // On failure null is returned and then logged at TRACE, so a failed entry appears as the
        // text "null".
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // The error goes to the same logger as the entries, so it shows up even when TRACE is
            // off.
            LOGGER.error("Ошибка записи лога.", e);
            return null;
        }
    }
}

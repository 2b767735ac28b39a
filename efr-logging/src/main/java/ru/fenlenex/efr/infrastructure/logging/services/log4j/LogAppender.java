package ru.fenlenex.efr.infrastructure.logging.services.log4j;

import static ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig.LOGGING_SERVICE_CATEGORY;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import ru.fenlenex.efr.infrastructure.logging.api.model.SystemLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.SystemLogLevel;
import ru.fenlenex.efr.infrastructure.logging.api.services.SystemLogService;

/**
 * Аппендер Log4J.
 */
public class LogAppender extends AppenderSkeleton {

    /** Логгер. */
    private static final Logger LOGGER = Logger.getLogger(LOGGING_SERVICE_CATEGORY + LogAppender.class);

    /** Соответствие уровней log4j текстовому представлению типа журнала. */
    private static final Map<SystemLogLevel, String> TYPE_NAMES_BY_LEVEL = new EnumMap<>(SystemLogLevel.class);

    /** Текстовое описание события, "ошибка микросервиса" (критический сбой). */
    private static final String FATAL_MESSAGE_TYPE = "Ошибка в микросервисе %s";
    /** Текстовое описание события, "ошибка микросервиса". */
    private static final String ERROR_MESSAGE_TYPE = "Ошибка в микросервисе %s";
    /** Текстовое описание события, "предупреждение микросервиса". */
    private static final String WARN_MESSAGE_TYPE = "Предупреждение в микросервисе %s";
    /** Текстовое описание события, "информационное сообщение микросервиса". */
    private static final String INFO_MESSAGE_TYPE = "Информационное сообщение микросервиса %s";
    /** Текстовое описание события, "отладочное сообщение микросервиса". */
    private static final String DEBUG_MESSAGE_TYPE = "Отладочное сообщение микросервиса %s";
    /** Текстовое описание события, "трассировка микросервиса". */
    private static final String TRACE_MESSAGE_TYPE = "Трассировка микросервиса %s";

    /** Разделитель в стек-трейсе. */
    private static final char EXCEPTION_TRACE_SEPARATOR = '\n';

    // Заполняем таблицу соответствия
    static {
        // FATAL and ERROR share the same text, so the two levels cannot be told apart by type
        // name.
        TYPE_NAMES_BY_LEVEL.put(SystemLogLevel.FATAL, FATAL_MESSAGE_TYPE);
        TYPE_NAMES_BY_LEVEL.put(SystemLogLevel.ERROR, ERROR_MESSAGE_TYPE);
        TYPE_NAMES_BY_LEVEL.put(SystemLogLevel.WARN, WARN_MESSAGE_TYPE);
        TYPE_NAMES_BY_LEVEL.put(SystemLogLevel.INFO, INFO_MESSAGE_TYPE);
        TYPE_NAMES_BY_LEVEL.put(SystemLogLevel.DEBUG, DEBUG_MESSAGE_TYPE);
        TYPE_NAMES_BY_LEVEL.put(SystemLogLevel.TRACE, TRACE_MESSAGE_TYPE);
    }

    /** Адаптер логирования. */
    private SystemLogService systemLogService;

    /**
     * Конструктор аппендера логирования.
     *
     * @param systemLogService  адаптер логирования
     */
    public LogAppender(SystemLogService systemLogService) {
        this.systemLogService = systemLogService;
    }


    /**
     * Each log4j event becomes a system log entry sent through systemLogService; all failures are
     * swallowed so that logging can never break the calling code.
     */
    @Override
    protected void append(LoggingEvent loggingEvent) {
        try {
            // Получаем результат логирования
            final SystemLogEntry logEntry = systemLogService.startLogging();
            // Устанавливаем максимально доступными для нас данными
            // Уровень лога
            logEntry.setLevel(SystemLogLevel.resolve(loggingEvent.getLevel()));
            // Инициатор.
            logEntry.setInitiator(loggingEvent.getLoggerName());
            // Сообщение
            logEntry.setMessage(loggingEvent.getMessage());
            // Стек трейс
            logEntry.setDetail(StringUtils.join(loggingEvent.getThrowableStrRep(), EXCEPTION_TRACE_SEPARATOR));
            // Тип события.
            logEntry.setLogTypeName(String.format(TYPE_NAMES_BY_LEVEL.getOrDefault(logEntry.getLevel(), ERROR_MESSAGE_TYPE),
                    logEntry.getLoggingSystem()));
            // логируем
            systemLogService.log(logEntry);
        } catch (Exception e) {
            // If this logger's output reaches this appender again, a failing log call can recurse
            // back into append.
            LOGGER.error("Ошибка записи в журнал системных действий.", e);
        }
    }

    @Override
    public void close() {
        // пусто
    }

    @Override
    public boolean requiresLayout() {
        // Events are turned into entries directly, so no layout is needed.
        return false;
    }

}

package ru.fenlenex.efr.infrastructure.logging.services;

import static ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig.LOGGING_SERVICE_CATEGORY;

import java.util.Calendar;

import org.apache.log4j.Logger;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;

/**
 * Базовый класс для реализации сервисов логгирования
 *
 * @param <L> - тип данных лога
 */
public abstract class AbstractLogService<L extends SimpleLogEntry> {

    private static final Logger LOGGER = Logger.getLogger(LOGGING_SERVICE_CATEGORY + AbstractLogService.class.getName());

    private final LogTransport logTransport; // Транспорт записи логов
    private final LogContext logContext; // Контекст логирования
    private final LogLevelResolver<L> logLevelResolver;


    protected AbstractLogService(LogTransport logTransport, LogContext logContext, LogLevelResolver<L> logLevelResolver) {
        this.logTransport = logTransport;
        this.logContext = logContext;
        this.logLevelResolver = logLevelResolver;
    }

    /**
     * Метод создающий экземпляр лога
     * @return экземпляр лога
     */
    protected abstract L createEntry();

    /**
     * Начало логгирования. Создает лог и заполняет его данными контекста
     * @return заполненный из контекста лог
     */
    public L startLogging() {
        // Context data is filled when the entry is created, so the date, session and operation
        // reflect the start of logging, not the moment log is called.
        L entry = createEntry();
        fillFromContextData(entry);

        return entry;
    }

    /**
     * Запись лога
     */
    public void log(L logEntry) {
        // Transport failures are logged and swallowed so logging never breaks the caller. This
        // method does no level check itself.
        try {
            this.logTransport.write(logEntry);
        } catch (Exception e) {
            LOGGER.error("Ошибка записи лога.", e);
        }
    }

    /**
     * Необходимо ли вести лог
     */
    protected boolean needLog(L logEntry) {

        LogLevelResolver.Level level = getEffectiveLevel(logEntry);
        switch (level) {
            case ON:
                return true;
            case OFF:
                return false;
            case DEFAULT:
                // DEFAULT also arrives when the resolver throws, so an unresolvable level means no
                // logging.
                return false; // по умолчанию всегда логирование выключено
            default:
                throw new IllegalStateException("Недопустимое значение уровня логирвоания [" + level + "].");
        }
    }

    /**
     * Определение эффективного уровня логгирования
     * @param logEntry - лог-запись
     * @return результирующий уровень логгирования
     */
    private LogLevelResolver.Level getEffectiveLevel(L logEntry) {

        // Resolver errors become DEFAULT, which needLog treats as off.
        try {
            return logLevelResolver.getEffectiveLevel(logEntry);

        } catch (Exception e) {
            LOGGER.error("Ошибка определения уровня логирования.", e);
            return LogLevelResolver.Level.DEFAULT;
        }
    }

    /**
     * Заполнение записи данными контекста пользователя
     */
    protected final void fillFromContextData(SimpleLogEntry logEntry) {
        // Calendar.getInstance gives the current time in the default time zone and locale.
        logEntry.setLogDate(Calendar.getInstance());
        logEntry.setSessionId(logContext.getSessionId());
        logEntry.setOperationId(logContext.getOperationId());
        logEntry.setLoggingSystem(logContext.getMicroServiceName());
        logEntry.setNode(logContext.getMicroServiceNode());
        logEntry.setIp(logContext.getClientIP());
        logEntry.setConsumerName(logContext.getConsumerName());
    }
}

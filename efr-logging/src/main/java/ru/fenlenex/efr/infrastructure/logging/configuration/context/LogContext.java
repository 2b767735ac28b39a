/*
 * Holds the logging context of the current thread: session id, operation id and client IP in
 * thread locals, consumer identity through a CachedConsumerLogInfoProvider, and the application
 * name and node from ApplicationInfo. LogInterceptor fills the thread values for each request and
 * calls clean afterwards. serialize captures the current values into a Data. Data.deserialize
 * applies them on the calling thread through deserialize, which saves the values they replace.
 * clear with the same Data puts those values back, so restores can be nested and undone one by
 * one.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.context;

import static ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig.LOGGING_SERVICE_CATEGORY;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.spi.services.ConsumerLogInfoProvider;
import ru.fenlenex.efr.infrastructure.transport.ApplicationInfo;

/**
 * Контекст и текущей пользовательской сессии.
 * <p>
 */
@Component
public class LogContext {
    /**
     * The logger name becomes "efr-logging." followed by this class's full name.
     */
    private static final Logger LOGGER = Logger.getLogger(LOGGING_SERVICE_CATEGORY + LogContext.class.getName());

    /**
     * These fallbacks let the context work when no such beans exist. The empty provider backs the
     * cache, and both ApplicationInfo constructor arguments are "undefined".
     */
    private static final ConsumerLogInfoProvider EMPTY_CONSUMER_LOG_INFO_PROVIDER = new EmptyConsumerLogInfoProvider();
    private static final ApplicationInfo EMPTY_APPLICATION_INFO = new ApplicationInfo("undefined", "undefined");

    /**
     * The restores open on this thread, keyed by identity, since Data does not override equals, and
     * mapped to the values each restore replaced so clear can put them back.
     */
    private final ThreadLocal<Map<Data, Data>> data = ThreadLocal.withInitial(HashMap::new);

    private final ThreadLocal<String> SESSION_ID = new ThreadLocal<>();
    /**
     * The first read on a thread without a set value yields a fresh random UUID, and so does the
     * first read after clean, since remove restores the initial supplier.
     */
    private final ThreadLocal<String> OPERATION_ID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString());
    private final ThreadLocal<String> CLIENT_IP = new ThreadLocal<>();

    private final ApplicationInfo applicationInfo;
    private final CachedConsumerLogInfoProvider consumerLogInfoProvider;

    /**
     * Optional parameters let Spring build the context whether or not those beans are defined.
     */
    public LogContext(Optional<ApplicationInfo> applicationInfo, Optional<ConsumerLogInfoProvider> consumerLogInfoProvider) {
        this.applicationInfo = applicationInfo.orElse(EMPTY_APPLICATION_INFO);
        this.consumerLogInfoProvider = new CachedConsumerLogInfoProvider(consumerLogInfoProvider.orElse(EMPTY_CONSUMER_LOG_INFO_PROVIDER));
    }

    /**
     * Resets this thread's values and drops consumer overrides; the map of open restores is left
     * as it is.
     */
    public void clean() {
        SESSION_ID.remove();
        OPERATION_ID.remove();
        CLIENT_IP.remove();
        consumerLogInfoProvider.clear();
    }

    /**
     * Data reads the current thread values, so calling this on a thread with no operation id also
     * fixes a new UUID for that thread.
     */
    public Data serialize() {
        return new Data(this, consumerLogInfoProvider);
    }

    public String getSessionId() {
        return SESSION_ID.get();
    }

    /**
     * Null or empty input is ignored, so a missing header keeps the earlier value instead of
     * erasing it; clear(Data) bypasses this check.
     */
    public void setSessionId(String sessionId) {
        if (StringUtils.isNotEmpty(sessionId)) {
            SESSION_ID.set(sessionId);
        }
    }

    public String getOperationId() {
        return OPERATION_ID.get();
    }

    public void setOperationId(String operationId) {
        if (StringUtils.isNotEmpty(operationId)) {
            OPERATION_ID.set(operationId);
        }
    }

    /**
     * Failures from ApplicationInfo are logged and turned into null, so a caller building a log
     * entry does not fail because of them.
     */
    public String getMicroServiceName() {
        try {
            return applicationInfo.getApplicationName();
        } catch (Exception e) {
            LOGGER.error("Ошибка получения информации об имени микросервиса.", e);
            return null;
        }
    }

    public String getMicroServiceNode() {
        try {
            return applicationInfo.getApplicationNode();
        } catch (Exception e) {
            LOGGER.error("Ошибка получения информации об имени узла микросервиса.", e);
            return null;
        }
    }

    public String getClientIP() {
        return CLIENT_IP.get();
    }

    public void setClientIP(String clientIP) {
        if (StringUtils.isNotEmpty(clientIP)) {
            CLIENT_IP.set(clientIP);
        }
    }

    /**
     * Errors from the provider are logged and yield null, in the same way as for the microservice
     * name.
     */
    public String getConsumerName() {
        try {
            return formatName(consumerLogInfoProvider.getLastName(), consumerLogInfoProvider.getFirstName(),
                    consumerLogInfoProvider.getMiddleName());
        } catch (Exception e) {
            LOGGER.error("Ошибка получения информации о пользователе.", e);
            return null;
        }
    }

    private static String formatName(String... items) {
        // Joins the non-empty parts with single spaces. For example, last "L", first "F" and an
        // empty middle name give "L F"; all parts empty or null give null instead of "".
        String name = Arrays.stream(items).filter(StringUtils::isNotEmpty).collect(Collectors.joining(" "));
        return name.isEmpty() ? null : name;
    }

    void deserialize(Data data) {
        // A Data that is already applied on this thread is not applied again, so the saved
        // previous values are not overwritten.
        if (this.data.get().containsKey(data)) {
            return;
        }
        // Captures the values about to be replaced. The consumer part comes from getCached, so it
        // holds nulls when no restore is open on this thread.
        Data previousData = new Data(this, consumerLogInfoProvider.getCached());
        this.data.get().put(data, previousData);
        // The setters skip null or empty values, so a field missing from the applied Data leaves
        // the current thread value in place.
        setSessionId(data.getSessionId());
        setOperationId(data.getOperationId());
        setClientIP(data.getClientIP());
        // From here on, consumer getters return this Data's fields without calling the original
        // provider.
        consumerLogInfoProvider.set(data);
    }

    /**
     * Undoes deserialize for the given Data on this thread; any other Data is ignored.
     */
    public void clear(Data data) {
        if (!this.data.get().containsKey(data)) {
            return;
        }

        // The saved values are set directly rather than through the setters, so a null saved value
        // comes back as null; an operation id of null then stays null instead of becoming a new
        // UUID.
        Data previousData = this.data.get().remove(data);
        SESSION_ID.set(previousData.getSessionId());
        OPERATION_ID.set(previousData.getOperationId());
        CLIENT_IP.set(previousData.getClientIP());

        // With no other restore open on this thread, the original provider is used again.
        if (this.data.get().isEmpty()) {
            consumerLogInfoProvider.clear();
        } else {
            // previousData's consumer fields are those captured by getCached when this restore
            // opened, that is, the values of the restore opened before it.
            consumerLogInfoProvider.set(previousData);
        }
    }
}

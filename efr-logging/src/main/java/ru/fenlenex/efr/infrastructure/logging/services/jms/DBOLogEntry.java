package ru.fenlenex.efr.infrastructure.logging.services.jms;

import static ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig.LOGGING_SERVICE_CATEGORY;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.log4j.Logger;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.SystemLogEntry;

/**
 * Сущность события логирования, отправляемая по JMS.
 */
class DBOLogEntry {

    /** Логгер. */
    private static final Logger LOGGER = Logger.getLogger(LOGGING_SERVICE_CATEGORY + DBOLogEntry.class.getName());

    /** Преобразователь в JSON. */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /** Резолверы для получения описания объекта. */
    private static final Map<Class, Function<SimpleLogEntry, String>> OBJECT_DESC_RESOLVERS = new HashMap<>();

    // Заполняем резолверы
    static {
        // Lookup is by the exact runtime class, so a subclass of any of these three types finds no
        // resolver and init fails on a null function; every new entry type needs its own line
        // here.
        OBJECT_DESC_RESOLVERS.put(ExchangeLogEntry.class, logEntry -> ((ExchangeLogEntry) logEntry).getExchangeType());
        OBJECT_DESC_RESOLVERS.put(OperationLogEntry.class, logEntry -> ((OperationLogEntry) logEntry).getOperationKey());
        OBJECT_DESC_RESOLVERS.put(SystemLogEntry.class, logEntry -> ((SystemLogEntry) logEntry).getInitiator());
    }

    /** Верхняя граница случайной части идентификатора. */
    private static final int BOUND = 1000000;

    /** Идентификатор. */
    private String id;
    /** Время. */
    private long datetime;
    /** Идентификатор пользователя. */
    private Long user;
    /** Логин пользователя. */
    private String userDesc;
    /** Идентификатор объекта, с которым произошло событие. */
    private Long object;
    /** Описание объекта, с которым произошло событие. */
    private String objectDesc;
    /** Идентификатор типа события логирования. */
    private Long type;
    /** Описание типа события логирования. */
    private String typeDesc;
    /** Идентификатор приложения. */
    private Long app;
    /** Описание приложения. */
    private String appDesc;
    /** Узел. */
    private String node;
    /** Ip-адрес. */
    private String ip;
    /** Идентификатор сессии. */
    private String session;
    /** Содержимое события логирования. */
    private String content;

    /**
     * Конструктор сущности лога.
     *
     * @param logEntry  событие логирования
     */
    DBOLogEntry(SimpleLogEntry logEntry) {
        init(logEntry);
    }

    /**
     * Инициализация параметров события логирования.
     *
     * @param logEntry  событие логирования
     */
    private void init(SimpleLogEntry logEntry) {
        // getLogDate() must be non-null; the same millisecond value feeds both the id prefix and
        // datetime, so they always agree.
        final long logTime = logEntry.getLogDate().getTimeInMillis();
        // Id is the log time in milliseconds followed by a random number zero-padded to six
        // digits, e.g. time 1500000000000 and random 42 give "1500000000000000042". Two entries in
        // the same millisecond collide only if they draw the same number.
        this.id             = logTime + String.format("%06d", new SecureRandom().nextInt(BOUND));
        this.datetime       = logTime;
        // user, object and app ids are always left null here; only their text descriptions are
        // filled from the entry.
        this.user           = null;
        this.userDesc       = logEntry.getConsumerName();
        this.object         = null;
        // Throws NullPointerException for any SimpleLogEntry class without a resolver, which
        // aborts construction of the whole DBO entry.
        this.objectDesc     = OBJECT_DESC_RESOLVERS.get(logEntry.getClass()).apply(logEntry);
        this.type           = logEntry.getLogTypeId();
        this.typeDesc       = logEntry.getLogTypeName();
        this.app            = null;
        this.appDesc        = logEntry.getLoggingSystem();
        this.node           = logEntry.getNode();
        this.ip             = logEntry.getIp();
        this.session        = logEntry.getSessionId();
        // Content is the full source entry as JSON, or null if serialization fails; the failure is
        // logged, not thrown.
        this.content        = toJSON(logEntry);
    }

    /**
     * Возвращает идентификатор.
     *
     * @return  идентификатор
     */
    public String getId() {
        return id;
    }

    /**
     * Устанавливает идентификатор.
     *
     * @param id  идентификатор
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Возвращает время.
     *
     * @return  время
     */
    public long getDatetime() {
        return datetime;
    }

    /**
     * Устанавливает время.
     *
     * @param datetime   время
     */
    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    /**
     * Возвращает идентификатор пользователя.
     *
     * @return  идентификатор пользователя
     */
    public Long getUser() {
        return user;
    }

    /**
     * Устанавливает идентификатор пользователя.
     *
     * @param user   идентификатор пользователя
     */
    public void setUser(Long user) {
        this.user = user;
    }

    /**
     * Возвращает логин пользователя.
     *
     * @return  логин пользователя
     */
    public String getUserDesc() {
        return userDesc;
    }

    /**
     * Устанавливает логин пользователя.
     *
     * @param userDesc   логин пользователя
     */
    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    /**
     * Возвращает идентификатор объекта, с которым произошло событие.
     *
     * @return  идентификатор объекта, с которым произошло событие
     */
    public Long getObject() {
        return object;
    }

    /**
     * Устанавливает идентификатор объекта, с которым произошло событие.
     *
     * @param object  идентификатор объекта, с которым произошло событие
     */
    public void setObject(Long object) {
        this.object = object;
    }

    /**
     * Возвращает описание объекта, с которым произошло событие.
     *
     * @return  описание объекта, с которым произошло событие
     */
    public String getObjectDesc() {
        return objectDesc;
    }

    /**
     * Устанавливает описание объекта, с которым произошло событие.
     *
     * @param objectDesc  описание объекта, с которым произошло событие
     */
    public void setObjectDesc(String objectDesc) {
        this.objectDesc = objectDesc;
    }

    /**
     * Возвращает идентификатор типа события логирования.
     *
     * @return  идентификатор типа события логирования
     */
    public Long getType() {
        return type;
    }

    /**
     * Устанавливает идентификатор типа события логирования.
     *
     * @param type   идентификатор типа события логирования
     */
    public void setType(Long type) {
        this.type = type;
    }

    /**
     * Возвращает описание типа события логирования.
     *
     * @return  описание типа события логирования
     */
    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     * Устанавливает описание типа события логирования.
     *
     * @param typeDesc   описание типа события логирования
     */
    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    /**
     * Возвращает идентификатор приложения.
     *
     * @return  идентификатор приложения
     */
    public Long getApp() {
        return app;
    }

    /**
     * Устанавливает идентификатор приложения.
     *
     * @param app   идентификатор приложения
     */
    public void setApp(Long app) {
        this.app = app;
    }

    /**
     * Возвращает описание приложения.
     *
     * @return  описание приложения
     */
    public String getAppDesc() {
        return appDesc;
    }

    /**
     * Устанавливает описание приложения.
     *
     * @param appDesc  описание приложения
     */
    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    /**
     * Возвращает узел.
     *
     * @return  узел
     */
    public String getNode() {
        return node;
    }

    /**
     * Устанавливает узел.
     *
     * @param node  узел
     */
    public void setNode(String node) {
        this.node = node;
    }

    /**
     * Возвращает IP-адрес.
     *
     * @return  IP-адрес
     */
    public String getIp() {
        return ip;
    }

    /**
     * Устанавливает IP-адрес.
     *
     * @param ip  IP-адрес
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Возвращает идентификатор сессии.
     *
     * @return  идентификатор сессии
     */
    public String getSession() {
        return session;
    }

    /**
     * Устанавливает идентификатор сессии.
     *
     * @param session  идентификатор сессии
     */
    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Возвращает содержимое события логирования.
     *
     * @return  содержимое события логирования
     */
    public String getContent() {
        return content;
    }

    /**
     * Устанавливает содержимое события логирования.
     *
     * @param content  содержимое события логирования
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Преобразует текущую сущность к строке в формате JSON.
     *
     * @return  строка в формате JSON или {@code null} - в случае ошибки сериализации
     */
    public String toJSON() {
        // Serializes this DBO entry through its getters, so content is embedded as an
        // already-escaped JSON string.
        return toJSON(this);
    }

    /**
     * Вспомогательный метод для преобразования событий логирования к строке в формате JSON.
     *
     * @param object    событие логирования
     * @return          строка в формате JSON или {@code null} - в случае ошибки сериализации
     */
    private static String toJSON(Object object) {
        // A serialization error yields null instead of an exception, so callers must accept a null
        // payload.
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LOGGER.error("Ошибка сериализации записи лога.", e);
            return null;
        }
    }
}

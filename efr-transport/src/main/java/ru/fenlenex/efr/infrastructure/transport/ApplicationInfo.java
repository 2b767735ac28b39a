package ru.fenlenex.efr.infrastructure.transport;

import java.net.InetAddress;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.log4j.Logger;

/**
 * Информация о текущем приложении.
 *
 * Содержит следующую информацию о приложении:
 * <ul>
 *     <li>имя приложения</li>
 *     <li>уникальный идентификатор приложения</li>
 *     <li>имя (адрес) узла, на котором запущено приложение</li>
 * </ul>
 */
public class ApplicationInfo {

    /** logger */
    private static final Logger LOGGER = Logger.getLogger(ApplicationInfo.class);
    /** Имя узла по-умолчанию */
    private static final String UNKNOWN_HOST_NAME = "unknown";
    /** Предикат проверки непустой строки */
    private static final Predicate<String> NOT_EMPTY_STRING = Predicate.<String>isEqual("").negate();

    /** Имя приложения */
    private final String applicationName;
    /** Уникальный идентификатор приложения */
    private final String applicationUUID;
    /** Имя (адрес) узла, на котором запущено приложение */
    private final String applicationNode;

    /**
     * Конструктор.
     *
     * @param applicationName имя приложения
     * @param applicationUUID уникальный идентификатор приложения
     */
    public ApplicationInfo(String applicationName, String applicationUUID) {
        this.applicationName = applicationName;
        this.applicationUUID = applicationUUID;
        // The node name is resolved once, here, so later calls to getApplicationNode never touch
        // the network again.
        applicationNode = determineNodeName();
    }

    /**
     * Возвращает имя приложения.
     *
     * @return имя приложения
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Возвращает уникальный идентификатор приложения.
     *
     * @return уникальный идентификатор приложения.
     */
    public String getApplicationUUID() {
        return applicationUUID;
    }

    /**
     * Возвращает имя (адрес) узла, на котором запущено приложение.
     *
     * @return имя узла
     */
    public String getApplicationNode() {
        return applicationNode;
    }

    /**
     * Определяет имя (адрес) узла, на котором запущено приложение.
     *
     * Если определение имени узла по каким-либо причинам невозможно возвращает константу {@link #UNKNOWN_HOST_NAME}
     *
     * @return имя узла, на котором запущено приложение
     */
    private static String determineNodeName() {
        // The host name is tried first and the host address only if the name is empty or could not
        // be obtained. If the local host itself cannot be found, the result is "unknown".
        return resolve(InetAddress::getLocalHost, Objects::nonNull)
                .map(localHost -> {
                    final Optional<String> hostName = resolve(localHost::getHostName, NOT_EMPTY_STRING);
                    return hostName.isPresent() ? hostName : resolve(localHost::getHostAddress, NOT_EMPTY_STRING);
                })
                .map(nodeName -> nodeName.orElse(null))
                .orElse(UNKNOWN_HOST_NAME);
    }

    /**
     * Определяет Optional-контекст Nullable-значения.
     *
     * @param nullableValue nullable-значение
     * @param predicate предикат выбора
     * @param <T> тип значения
     * @return Optional-контейнер с заданным значением, либо пустой контейнер, если значение не выбрано фильтром,
     *      равно null или не может быть вычислено
     */
    private static <T> Optional<T> resolve(Supplier<T> nullableValue, Predicate<T> predicate) {
        try {
            // A null result, a value the predicate rejects, and any thrown exception all give an
            // empty Optional. Failures are logged and never propagated.
            return Optional.ofNullable(nullableValue.get()).filter(predicate);
        } catch (Exception e) {
            LOGGER.error("Ошибка определения адреса приложения", e);
            return Optional.empty();
        }
    }

    /** Поставщик значения, который может выбросить исключение, если значение невозможно вычислить */
    private interface Supplier<T> {
        /**
         * This differs from java.util.function.Supplier because it may throw checked exceptions,
         * such as the UnknownHostException from InetAddress.getLocalHost.
         */
        T get() throws Exception;
    }
}

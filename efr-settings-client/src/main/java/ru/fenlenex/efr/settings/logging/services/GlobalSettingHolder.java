package ru.fenlenex.efr.settings.logging.services;

import java.time.LocalDateTime;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;
import ru.fenlenex.efr.settings.client.ExtendedSettingsClient;

/**
 * Класс реализует версионное кеширование настройки глобального логирования.
 * В случае отсутствия загруженной настройки разово отправим в сервис настроек запрос на её получение.
 * Таким образом при отсутствии ответа поведение логирования не меняется и записываем всё по умолчанию,
 * а когда настройка из сервиса настроек придет, то изменится и уровень логирования.
 *
 * Настройка кешируется, а при необходимости обновления старой настройки только 1 раз создается обновляющий запрос.
 *
 */
class GlobalSettingHolder {

    private static final String EXTEND_LOGGING_MODE_SETTING_KEY = "enableExtendModeLogging";
    private static final Logger LOGGER = Logger.getLogger(GlobalSettingHolder.class);

    private final ExtendedSettingsClient extendedSettingsClient;
    private final int lifetimeInSeconds;

    /**
     * Версия актуальности настройки
     */
    private volatile LocalDateTime expireDate;

    private volatile LogLevelResolver.Level currentValue;

    GlobalSettingHolder(ExtendedSettingsClient extendedSettingsClient, int lifetimeInSeconds, LogLevelResolver.Level defaultValue) {
        this.extendedSettingsClient = extendedSettingsClient;
        this.lifetimeInSeconds = lifetimeInSeconds;

        //создаем дату, по которой настройка стухнет
        this.currentValue = defaultValue;
        // The expiry is set to now, so the first getGlobalLevel call already sees the value as
        // stale and sends the first request, while the default is returned meanwhile.
        this.expireDate = LocalDateTime.now();
    }

    /**
     * Never blocks on the settings service: it returns the cached value, possibly the default,
     * while any refresh runs asynchronously.
     */
    LogLevelResolver.Level getGlobalLevel() {
        logTrace("Пытаемся получить глобальную настройку логирования");

        //просто подготовил значение
        prepareValue();

        return currentValue;
    }

    /**
     * Подготавливает значение исходя из информации о времени жизни кеша.
     * Если необходимо, то обновит кеш настройки, отправив запрос в сервис глобальных настроек.
     */
    private void prepareValue() {

        //Если настройка ещё актуальна, то не тратим время на блокировку, а выходим.
        if (LocalDateTime.now().isBefore(expireDate)) {
            logTrace("Время жизни настройки актуально, нового запроса в сервис глобальных настроек не делаем");
            //возвращали просто существующее значение
            return;
        }
        logTrace("Время жизни настройки стухло, пытаемся получить из сервиса глобальных настроек");

        //Создал блок синхронизации для настроек, который выставлял время жизни.
        synchronized (this) {
            LocalDateTime currentTime = LocalDateTime.now();
            //Возможно, другой поток уже обновил время жизни, пока мы ждали блокировку, поэтому проверяем ещё раз.
            if (currentTime.isBefore(expireDate)) {
                logTrace("Кто-то уже обновил настройку, нового запроса в сервис глобальных настроек не делаем");
                return;
            }
            // The expiry is moved forward before the request is sent, so concurrent callers within
            // the lifetime skip the request; only one request per lifetime window is sent.
            expireDate = currentTime.plusSeconds(lifetimeInSeconds);
        }

        //фактический расчёт настройки. Если не получилось получить из сервиса настроек, то значение не получим,
        //нужно будет запустить такую логику наново.
        logTrace("Отправляем запрос в сервис глобальных настроек");
        // The time of sending is captured, so on error the expiry is reset to it; this is already
        // in the past, and the next call retries.
        LocalDateTime currentTime = LocalDateTime.now();
        extendedSettingsClient.getBooleanSettingValue(EXTEND_LOGGING_MODE_SETTING_KEY)
                .addCallback(result -> {
                    // A false result maps to DEFAULT, not to a distinct level, so the composite
                    // falls back to whatever the bean itself decides.
                    currentValue = result ? LogLevelResolver.Level.ON : LogLevelResolver.Level.DEFAULT;
                    logTrace("Получили ответ (" + EXTEND_LOGGING_MODE_SETTING_KEY + " = " + result + ") от сервиса глобальных настроек");
                }, e -> {
                    //если получили ошибку, то ставим чтобы повторно запрос пошел только при следующем запросе
                    expireDate = currentTime;
                    LOGGER.error("Ошибка получения глобальной настройки логирования.", e);
                });
    }

    private void logTrace(String message) {
        LOGGER.trace(message
                + "\n" + this
        );
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("lifetimeInSeconds", lifetimeInSeconds)
                .append("expireDate", expireDate)
                .append("currentValue", currentValue)
                .toString();
    }
}

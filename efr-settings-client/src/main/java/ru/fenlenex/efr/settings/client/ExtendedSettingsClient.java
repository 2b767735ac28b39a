package ru.fenlenex.efr.settings.client;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.ListenableFutureAdapter;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.settings.annotation.SettingsClientConfig;
import ru.fenlenex.efr.settings.model.SettingValue;

/**
 * Расширенный клиент сервиса настроек — добавляет методы для типизации данных
 *
 */
@Component
public class ExtendedSettingsClient extends SettingsClient {

    public ExtendedSettingsClient(MicroServiceExchangeTemplateFactory microServiceExchangeTemplateFactory,
                                  SettingsClientConfig settingsClientConfig) {
        super(microServiceExchangeTemplateFactory, settingsClientConfig.getBasePath());
    }

    /**
     * Возвращает {@link SettingValue#getValue()} с приведением к числовому типу
     *
     * @param key     Ключ настройки
     * @param timeout Максимальное допустимое время ожидания
     */
    public Long getLongSettingValue(String key, long timeout) {
        // Long.valueOf throws NumberFormatException when the stored value is null or not a decimal
        // integer, e.g. "15" gives 15 but "15s" fails.
        return Long.valueOf(getSettingValue(key, timeout).getValue());
    }

    public String getStringSettingValue(String key, long timeout) {
        return getSettingValue(key, timeout).getValue();
    }

    /**
     * Возвращает {@link SettingValue#getValue()} с приведением к логическому типу
     *
     * @param key     Ключ настройки
     * @param timeout Максимальное допустимое время ожидания
     */
    public boolean getBooleanSettingValue(String key, long timeout) {
        // BooleanUtils treats only words such as "true", "yes", "on" or "y" (any case) as true;
        // null or anything else yields false rather than an error.
        return toBoolean(getSettingValue(key, timeout));
    }

    /**
     * Возвращает {@link SettingValue#getValue()} с приведением к логическому типу
     *
     * @param key Ключ настройки
     */
    public ListenableFuture<Boolean> getBooleanSettingValue(String key) {
        // The adapter converts the value only when the underlying request completes, so a request
        // failure surfaces through the returned future instead of being thrown here.
        return new ListenableFutureAdapter<Boolean, SettingValue>(getSettingValue(key).asListenableFuture()) {
            @Override
            protected Boolean adapt(SettingValue settingValue) {
                return toBoolean(settingValue);
            }
        };
    }

    /**
     * Возвращает логическое значение на основе {@link SettingValue#getValue()}
     */
    private static boolean toBoolean(SettingValue settingValue) {
        // A null SettingValue body would throw NullPointerException here, while a null value
        // inside it becomes false.
        return BooleanUtils.toBoolean(settingValue.getValue());
    }
}

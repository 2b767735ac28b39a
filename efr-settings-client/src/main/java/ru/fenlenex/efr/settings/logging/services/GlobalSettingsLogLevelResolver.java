package ru.fenlenex.efr.settings.logging.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;
import ru.fenlenex.efr.settings.client.ExtendedSettingsClient;
import ru.fenlenex.efr.settings.logging.configuration.GlobalLoggingSettingsConfig;

/**
 * Класс определения настройки глобального логирования.
 * Глобальными настройками есть возможность регулировать поведение интеграционного приложения
 * со стороны сервиса настроек.
 * В этом классе представлена общеприменимая логика изменения поведения
 *
 * @param <LE> - тип полученной записи в сервис логирования
 */
public class GlobalSettingsLogLevelResolver<LE extends SimpleLogEntry> implements LogLevelResolver<LE> {


    /**
     * Настройка глобального логирования
     */
    private final GlobalSettingHolder globalSettingHolder;


    /**
     * Each instance has its own cache; the lifetime is taken once from the config at construction.
     */
    public GlobalSettingsLogLevelResolver(ExtendedSettingsClient extendedSettingsClient, GlobalLoggingSettingsConfig globalLoggingSettingsConfig) {
        //создали обвертку системной глобальной настройки управления логированием
        globalSettingHolder = new GlobalSettingHolder(extendedSettingsClient, globalLoggingSettingsConfig.getGlobalSettingsLifetimeInSeconds(), Level.DEFAULT);
    }

    @Override
    public Level getEffectiveLevel(LE logEntry) {
        //в этом классе только глобальная логика
        return globalSettingHolder.getGlobalLevel();
    }
}

package ru.fenlenex.efr.settings.logging.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Настройки глобальной логирования (например, регулируемая типа `расширенный режим логирования`).
 * Т.е. общая настройка логирования для всех интеграции.
 */

@Configuration
@PropertySource(value = {"classpath:efr-logging.properties"}, ignoreResourceNotFound = true)
public class GlobalLoggingSettingsConfig {

    /**
     * Время жизни кеша настройке глобального логирования. В секундах
     */
    @Value("${logging.efr.global-settings.lifetime:15}")
    private int globalSettingsLifetimeInSeconds;

    // Lifetime of the cached global setting in seconds; defaults to 15 when efr-logging.properties
    // is absent or lacks the key, since the file is optional.
    public int getGlobalSettingsLifetimeInSeconds() {
        return globalSettingsLifetimeInSeconds;
    }
}

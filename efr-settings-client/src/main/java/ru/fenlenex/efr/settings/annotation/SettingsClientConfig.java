package ru.fenlenex.efr.settings.annotation;

/**
 * Конфигурация клиента сервиса настроек
 *
 */
public class SettingsClientConfig {

    /**
     * Immutable after construction; the clients read it once when they are built and substitute it
     * into every request path.
     */
    private final String basePath;

    public SettingsClientConfig(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Возвращает базовый путь, относительно которого сервис настроек хранит все настройки приложения
     */
    public String getBasePath() {
        return basePath;
    }

}

/*
 * Immutable SettingsApi.Config that holds the base path given at construction; the controller's
 * class-level mapping reads it as the basePath property of a bean named settingsApiConfig.
 */
package ru.fenlenex.efr.common.settings.annotations;

import ru.fenlenex.efr.common.settings.controllers.SettingsApi;

public class SettingsApiConfig implements SettingsApi.Config {

    private final String basePath;

    public SettingsApiConfig(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public String getBasePath() {
        return this.basePath;
    }
}

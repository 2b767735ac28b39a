package ru.fenlenex.efr.common.settings.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Scans the whole settings package, so every component there is registered once this configuration
 * is imported.
 */
@Configuration
@ComponentScan("ru.fenlenex.efr.common.settings")
public class CommonSettingsSupportConfig {
}

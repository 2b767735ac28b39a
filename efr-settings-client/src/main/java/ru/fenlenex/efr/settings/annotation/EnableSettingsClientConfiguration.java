package ru.fenlenex.efr.settings.annotation;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Конфигурационный класс для клиента сервиса настроек
 *
 */
@Configuration
@ComponentScan(basePackages = {"ru.fenlenex.efr.settings.client"})
public class EnableSettingsClientConfiguration {
}

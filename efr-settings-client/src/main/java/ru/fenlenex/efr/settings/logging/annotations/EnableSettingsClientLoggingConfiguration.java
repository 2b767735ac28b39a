package ru.fenlenex.efr.settings.logging.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.settings.logging.configuration.SettingsClientLoggingConfiguration;

/**
 * Включает настройки для клиента работы с сервисом настроек с целью
 * поддержки управляющих настроек логирования.
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({SettingsClientLoggingConfiguration.class})
public @interface EnableSettingsClientLoggingConfiguration {
}

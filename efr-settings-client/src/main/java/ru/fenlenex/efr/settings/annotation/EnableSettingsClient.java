package ru.fenlenex.efr.settings.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Аннотация, сообщающая SpringBoot, что данное приложение вызывает сервис настроек
 * Добавить ее надо в конфигурационный класс
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({EnableSettingsClientConfiguration.class, SettingsClientImportBeanDefinitionRegistrar.class})
public @interface EnableSettingsClient {

    // Default empty string; the value is what SettingsClientConfig carries into every request path
    // as the {basePath} variable.
    String basePath() default "";

}

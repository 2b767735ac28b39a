/*
 * Annotation for a configuration type that switches on the settings module, kept at runtime so
 * Spring can read it when processing imports. It imports the settings support configuration and
 * SettingsImportBeanDefinitionRegistrar. It also adds the settings repository and entity packages
 * to the Hibernate/JPA package lists.
 */
package ru.fenlenex.efr.common.settings.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.common.settings.config.CommonSettingsSupportConfig;
import ru.fenlenex.efr.common.utilities.hibernate.annotations.AddHibernateJpaPackages;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({CommonSettingsSupportConfig.class, SettingsImportBeanDefinitionRegistrar.class})
@AddHibernateJpaPackages(repositoryPackages = "ru.fenlenex.efr.common.settings.repositories",
        modelPackages = "ru.fenlenex.efr.common.settings.entities")
public @interface EnableSettings {

    /**
     * Переопределяет значение по умолчанию для ru.fenlenex.efr.common.settings.controllers.SettingsApi.basePath.
     */
    String basePath() default "";

}

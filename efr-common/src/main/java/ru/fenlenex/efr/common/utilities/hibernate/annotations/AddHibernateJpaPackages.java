/*
 * Declares extra repository and model packages. HibernateJpaRegistrar reads each occurrence it
 * finds on the importing class, adds repositoryPackages to repository scanning and adds
 * modelPackages to PackagesInfo.
 */
package ru.fenlenex.efr.common.utilities.hibernate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Вспомогательная аннотация, указывающие дополнительные пакеты с репозиториями и моделями
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AddHibernateJpaPackages {
    String[] repositoryPackages() default {};

    String[] modelPackages() default {};
}

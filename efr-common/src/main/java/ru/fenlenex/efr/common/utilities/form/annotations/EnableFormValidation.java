package ru.fenlenex.efr.common.utilities.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.common.utilities.form.config.FormVerificationConfig;

/**
 * Аннотация для включения валидации анкет
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import(FormVerificationConfig.class)
public @interface EnableFormValidation {
}

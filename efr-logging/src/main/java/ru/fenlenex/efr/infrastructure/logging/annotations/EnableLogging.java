package ru.fenlenex.efr.infrastructure.logging.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.infrastructure.logging.configuration.LoggingConfig;

/**
 * Аннотация включения подсистемы логирования.
 * <p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(LoggingConfig.class)
public @interface EnableLogging {
}

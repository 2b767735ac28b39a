package ru.fenlenex.efr.common.utilities.rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.common.utilities.rest.converters.config.RestDataConverterConfig;

/**
 * Аннотация для включения конвертеров, необходимых при
 * передаче данных через rest интерфейс, доступных по пакету
 * ru.fenlenex.efr.common.utilities.rest.converters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(RestDataConverterConfig.class)
public @interface EnableRestDataConverters {
}

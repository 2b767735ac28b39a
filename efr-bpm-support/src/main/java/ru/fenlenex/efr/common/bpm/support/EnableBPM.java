/*
 * Enables BPM support by importing the engine configuration and a bean definition registrar;
 * serviceName is required and basePath defaults to an empty string.
 */
package ru.fenlenex.efr.common.bpm.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.common.bpm.support.config.BPMEngineConfig;
import ru.fenlenex.efr.common.bpm.support.config.BPMImportBeanDefinitionRegistrar;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({BPMEngineConfig.class, BPMImportBeanDefinitionRegistrar.class})
public @interface EnableBPM {

    String serviceName();

    String basePath() default "";
}

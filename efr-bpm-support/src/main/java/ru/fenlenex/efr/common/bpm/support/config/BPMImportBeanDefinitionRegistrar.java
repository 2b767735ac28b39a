/*
 * Turns the attributes of EnableBPM on the importing class into a bean named
 * enableBPMConfiguration, built by passing those attributes to the EnableBPMConfiguration
 * constructor. BPMEngineConfig reads the service name from this bean to name the process engine.
 */
package ru.fenlenex.efr.common.bpm.support.config;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

import ru.fenlenex.efr.common.bpm.support.EnableBPM;

/**
 * Регистрирует параметры {@link EnableBPM} (имя сервиса и базовый путь) как бин enableBPMConfiguration
 */
public class BPMImportBeanDefinitionRegistrar implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(
                importingClassMetadata.getAnnotationAttributes(EnableBPM.class.getName()));
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(EnableBPMConfiguration.class);
        // The whole attribute map goes in as a single constructor argument, and the fixed bean
        // name lets other beans refer to it by name.
        builder.addConstructorArgValue(attributes);
        registry.registerBeanDefinition("enableBPMConfiguration", builder.getBeanDefinition());
    }
}

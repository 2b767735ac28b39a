/*
 * Called by Spring while processing the configuration class that imports it. It reads the
 * EnableSettingsClient attributes on that class and registers a SettingsClientConfig definition
 * under the fixed name settingsClientConfig, with basePath as its only constructor argument.
 */
package ru.fenlenex.efr.settings.annotation;

import java.util.Map;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Регистрирует настройки клиента сервиса настроек (базовый путь) из {@link EnableSettingsClient}
 */
public class SettingsClientImportBeanDefinitionRegistrar implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // Expects the importing class to carry EnableSettingsClient; without it, attributes is
        // null.
        Map<String, Object> attributes = importingClassMetadata.getAnnotationAttributes(EnableSettingsClient.class.getName());
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(SettingsClientConfig.class);
        builder.addConstructorArgValue(attributes.get("basePath"));
        // Because the name is fixed, a second importing class registers under the same name. That
        // replaces the first definition or is rejected, depending on the registry's overriding
        // setting.
        registry.registerBeanDefinition("settingsClientConfig", builder.getBeanDefinition());
    }
}

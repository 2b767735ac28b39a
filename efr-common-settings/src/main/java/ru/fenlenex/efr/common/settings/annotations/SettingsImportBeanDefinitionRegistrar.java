/*
 * Takes the basePath attribute from EnableSettings on the importing class and turns it into a
 * SettingsApiConfig bean definition named "settingsApiConfig". The attribute value becomes that
 * bean's only constructor argument.
 */
package ru.fenlenex.efr.common.settings.annotations;

import java.util.Map;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Регистрирует настройки API сервиса настроек (базовый путь) из {@link EnableSettings}
 */
public class SettingsImportBeanDefinitionRegistrar implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // Spring returns null here when the importing class lacks EnableSettings, and the get
        // below would then throw.
        Map<String, Object> attributes = importingClassMetadata.getAnnotationAttributes(EnableSettings.class.getName());
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(SettingsApiConfig.class);
        builder.addConstructorArgValue(attributes.get("basePath"));
        // The name is fixed, so each context holds one such bean however many classes import it.
        registry.registerBeanDefinition("settingsApiConfig", builder.getBeanDefinition());
    }
}

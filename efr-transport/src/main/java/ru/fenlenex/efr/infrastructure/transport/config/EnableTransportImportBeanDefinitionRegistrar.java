/*
 * Registers the two transport beans when a configuration class carrying @EnableTransport imports
 * this registrar. It reads the annotation's value and settingsClass attributes and registers the
 * settings class as bean "transportJMSSettings". It then registers JMSTransportConfiguration,
 * passing it that bean and the application name as constructor arguments.
 */
package ru.fenlenex.efr.infrastructure.transport.config;

import java.util.Map;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

import ru.fenlenex.efr.infrastructure.transport.JMSTransportConfiguration;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;

/**
 * Импорт в контекст зависимостей транспортных классов для взаимодействия Серверов
 */
public class EnableTransportImportBeanDefinitionRegistrar implements ImportBeanDefinitionRegistrar {

    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata,
                                        BeanDefinitionRegistry registry) {

        // Fails fast with a message naming the required annotation, rather than reading null
        // attributes below.
        if (!importingClassMetadata.hasAnnotation(EnableTransport.class.getName())) {
            throw new RuntimeException("Для правильной работы " +
                "необходимо подключить аннотацию ["+EnableTransport.class.getName()+"] к основной конфигурации.");
        }

        Map<String, Object> annotationAttributes =
            importingClassMetadata.getAnnotationAttributes(EnableTransport.class.getName());

        // value carries the application name; settingsClass is the class that will be instantiated
        // as the settings bean.
        String applicationName = (String) annotationAttributes.get("value");
        Class transportJMSSettings = (Class) annotationAttributes.get("settingsClass");

        // Spring instantiates settingsClass itself from this definition, so that class must be
        // constructible by the container.
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(transportJMSSettings);
        registry.registerBeanDefinition("transportJMSSettings", builder.getBeanDefinition());

        builder =
            BeanDefinitionBuilder.genericBeanDefinition(JMSTransportConfiguration.class);

        // Constructor arguments in order: first the settings bean by name, then the application
        // name string.
        builder.addConstructorArgReference("transportJMSSettings");
        builder.addConstructorArgValue(applicationName);
        // Autowire by type lets the context fill any remaining bean properties of
        // JMSTransportConfiguration.
        builder.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_BY_TYPE);
        registry.registerBeanDefinition("jmsTransportConfiguration", builder.getBeanDefinition());
    }
}

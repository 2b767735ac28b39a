package ru.fenlenex.efr.infrastructure.transport.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.infrastructure.transport.TransportJMSSettings;
import ru.fenlenex.efr.infrastructure.transport.config.ControllersEncodingConfiguration;
import ru.fenlenex.efr.infrastructure.transport.config.EnableTransportImportBeanDefinitionRegistrar;
import ru.fenlenex.efr.infrastructure.transport.support.ActiveMQPropertiesTransportJMSSettings;

/**
 * Importing this on a configuration class brings in the transport registrar and the controller
 * encoding configuration. value is the base package to scan; settingsClass falls back to
 * ActiveMQPropertiesTransportJMSSettings when omitted.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({EnableTransportImportBeanDefinitionRegistrar.class, ControllersEncodingConfiguration.class})
public @interface EnableTransport {

    /**
     * Возвращает базовый пакет для поиска компонентов в котором производится поиск иннотированных данной аннотацией классов
     *
     * @return базовый пакет для поиска компонентов
     */
    String value();

    /**
     * Возвращает класс, для настройки JMS подключения
     *
     * @return класс, для настройки JMS подключения
     */
    Class<? extends TransportJMSSettings>  settingsClass() default ActiveMQPropertiesTransportJMSSettings.class;
}

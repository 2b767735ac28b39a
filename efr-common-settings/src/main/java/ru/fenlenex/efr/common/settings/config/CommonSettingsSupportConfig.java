package ru.fenlenex.efr.common.settings.config;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.data.web.config.EnableSpringDataWebSupport;

/**
 * Scans the whole settings package, so every component there is registered once this configuration
 * is imported. Also enables Pageable arguments of the settings list and the messages of the settings
 * error handler.
 */
@Configuration
@ComponentScan("ru.fenlenex.efr.common.settings")
@EnableSpringDataWebSupport
public class CommonSettingsSupportConfig {

    @Bean
    public MessageSource messageSource() {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBasename("settings_messages");
        messageSource.setDefaultEncoding("UTF-8");
        return messageSource;
    }
}

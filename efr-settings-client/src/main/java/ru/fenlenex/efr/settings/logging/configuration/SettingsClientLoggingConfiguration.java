/*
 * Adds only LogLevelResolverBeanPostProcessor, through a scan filtered to that exact type. It also
 * imports GlobalLoggingSettingsConfig, which the post-processor fetches from the context when it
 * builds the global resolver.
 */
package ru.fenlenex.efr.settings.logging.configuration;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;

@Configuration
@ComponentScan(basePackageClasses = LogLevelResolverBeanPostProcessor.class, useDefaultFilters = false,
        includeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, value = LogLevelResolverBeanPostProcessor.class))
@Import({GlobalLoggingSettingsConfig.class})
public class SettingsClientLoggingConfiguration {
}

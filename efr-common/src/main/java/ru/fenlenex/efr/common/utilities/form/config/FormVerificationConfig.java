package ru.fenlenex.efr.common.utilities.form.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Класс конфигурации для валидации анкет
 */
@Configuration
@ComponentScan(basePackages = "ru.fenlenex.efr.common.utilities.form")
public class FormVerificationConfig {
}

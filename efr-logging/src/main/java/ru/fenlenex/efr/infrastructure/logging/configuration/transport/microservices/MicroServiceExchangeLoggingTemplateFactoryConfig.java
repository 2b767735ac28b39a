package ru.fenlenex.efr.infrastructure.logging.configuration.transport.microservices;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Настройка обработчика создания шаблона {@link MicroServiceExchangeTemplateFactory} для обеспечения логгирования взаимодействия с микросервисами
 */
@Configuration
@ComponentScan
public class MicroServiceExchangeLoggingTemplateFactoryConfig {
}

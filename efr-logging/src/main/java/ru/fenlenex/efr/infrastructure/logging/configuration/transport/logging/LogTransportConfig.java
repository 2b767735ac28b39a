/*
 * Registers the Log4J transport bean and imports the channel settings and JMS configuration, so
 * both transports and the channel choices are created together.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.transport.logging;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.infrastructure.logging.services.log4j.Log4JTransport;

/**
 * Настройка транспорта передачи логов
 */
@Configuration
@Import({LogChannelConfig.class, JMSConfiguration.class})
public class LogTransportConfig {

    @Bean
    public Log4JTransport log4JTransport() {
        return new Log4JTransport();
    }

}

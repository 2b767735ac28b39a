/*
 * Builds the property keys that set the level of an exchange log entry, from most to least
 * specific, for the base resolver to check in order: efr-logging.exchange.<adjacent
 * system>.<exchange type>, then efr-logging.exchange.<adjacent system>, then efr-logging.exchange.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.level.exchange;

import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;
import ru.fenlenex.efr.infrastructure.logging.configuration.level.AbstractPropertyLogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.ExchangeLogLevelResolver;

/**
 * Сервис для получения уровня логирования сообщений обмена
 */
@Component
public class PropertyExchangeLogLevelResolver extends AbstractPropertyLogLevelResolver<ExchangeLogEntry> implements ExchangeLogLevelResolver {
    private static final String LOG_PROPERTY_CATEGORY = "exchange";

    @Override
    protected PropertyName[] getPropertyNames(ExchangeLogEntry logEntry) {
        String exchangeSystem = logEntry.getAdjacentSystem();
        String exchangeType = logEntry.getExchangeType();

        PropertyName exchangeLevel = new PropertyName().add(LOG_PROPERTY_CATEGORY);
        // Each deeper key starts from a copy because add appends to the same builder and returns
        // it; without copy all three names would hold every segment. Example: system crm, type
        // sync gives efr-logging.exchange.crm.sync, efr-logging.exchange.crm,
        // efr-logging.exchange.
        PropertyName systemLevel = exchangeLevel.copy()
                .add(exchangeSystem);
        PropertyName typeLevel = systemLevel.copy()
                .add(exchangeType);

        return new PropertyName[]{typeLevel, systemLevel, exchangeLevel};
    }
}

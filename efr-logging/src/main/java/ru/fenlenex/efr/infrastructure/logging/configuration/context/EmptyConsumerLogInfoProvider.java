/*
 * Default consumer information provider that knows no user: it returns null for the id and for
 * every part of the name.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.context;

import ru.fenlenex.efr.infrastructure.logging.spi.services.ConsumerLogInfoProvider;

/**
 * Поставщик сведений о пользователе по умолчанию: сведений нет
 */
class EmptyConsumerLogInfoProvider implements ConsumerLogInfoProvider {
    @Override
    public String getId() {
        // Callers must handle null for the id and for each name part.
        return null;
    }

    @Override
    public String getFirstName() {
        return null;
    }

    @Override
    public String getMiddleName() {
        return null;
    }

    @Override
    public String getLastName() {
        return null;
    }
}

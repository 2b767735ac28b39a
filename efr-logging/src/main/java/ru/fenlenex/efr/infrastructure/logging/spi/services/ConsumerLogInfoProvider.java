package ru.fenlenex.efr.infrastructure.logging.spi.services;

/**
 * Сведения о пользователе, от имени которого выполняется запрос
 */
public interface ConsumerLogInfoProvider {

    String getId();

    String getFirstName();

    /**
     * A null middle name is left out of the consumer name.
     */
    String getMiddleName();

    String getLastName();
}

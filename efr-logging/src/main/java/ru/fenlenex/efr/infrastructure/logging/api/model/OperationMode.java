package ru.fenlenex.efr.infrastructure.logging.api.model;

/**
 * Режим операции: инициирована пользователем (ACTIVE) или системой (PASSIVE)
 */
public enum OperationMode {
    /**
     * Only these two modes exist, so an entry's mode is one of them or null.
     */
    ACTIVE,
    PASSIVE
}

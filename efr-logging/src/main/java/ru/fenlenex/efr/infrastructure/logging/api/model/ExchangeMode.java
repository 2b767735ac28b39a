/*
 * Mode of an exchange log entry; DIRECT is its only value.
 */
package ru.fenlenex.efr.infrastructure.logging.api.model;

/**
 * Режим обмена
 */
public enum ExchangeMode {
    DIRECT
}

/*
 * Outcome recorded for an operation: success, client error or system error.
 */
package ru.fenlenex.efr.infrastructure.logging.api.model;

/**
 * Результат операции
 */
public enum OperationState {
    SUCCESS,
    CLIENT_ERROR,
    SYSTEM_ERROR
}

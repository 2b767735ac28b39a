/*
 * States of an execution; ProcessRepresentation holds a set of them, so several may apply at once.
 */
package ru.fenlenex.efr.common.bpm.support.model;

public enum ExecutionState {
    USER_TASK,
    FAILED_JOB,
    WAITING_ASYNC
}

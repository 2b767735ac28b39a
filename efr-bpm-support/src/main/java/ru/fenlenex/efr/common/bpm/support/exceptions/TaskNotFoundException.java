package ru.fenlenex.efr.common.bpm.support.exceptions;

/**
 * Thrown when no task exists for the given ID.
 */
public class TaskNotFoundException extends ActivityNotFoundException {

    /**
     * The message carries the requested task id; a null id prints as "null".
     */
    public TaskNotFoundException(String id) {
        super(String.format("Задача с ID %s не найдена.", id));
    }
}

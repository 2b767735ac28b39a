package ru.fenlenex.efr.common.bpm.support.exceptions;

/**
 * Thrown when no process instance exists for the given ID.
 */
public class ProcessInstanceNotFoundException extends ActivityNotFoundException {

    /**
     * The id goes into the message as given; a null id prints as "null".
     */
    public ProcessInstanceNotFoundException(String id) {
        super(String.format("Процесс с ID %s не найден.", id));
    }
}

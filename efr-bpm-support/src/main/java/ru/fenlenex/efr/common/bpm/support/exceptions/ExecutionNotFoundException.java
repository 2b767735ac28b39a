/*
 * Not-found error for an execution ID; formatMessage builds the same text statically, without
 * creating the exception.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class ExecutionNotFoundException extends ActivityNotFoundException {

    private static final String MESSAGE = "Execution с ID %s не найден.";

    public ExecutionNotFoundException(String executionID) {
        super(formatMessage(executionID));
    }

    public static String formatMessage(String executionID){
        return String.format(MESSAGE, executionID);
    }

}

/*
 * Not-found error for a process definition key; formatMessage builds the same message statically,
 * without creating the exception.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class ProcessDefinitionNotFoundException extends ActivityNotFoundException {

    private static final String MESSAGE = "Процесс с ключом %s не найден.";


    public ProcessDefinitionNotFoundException(String definitionKey) {
        super(formatMessage(definitionKey));
    }

    public static String formatMessage(String definitionKey){
        return String.format(MESSAGE, definitionKey);
    }

}

/*
 * Error for starting a subprocess definition as a top-level process; the message names the
 * definition key, and formatMessage builds it statically.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class StartSubprocessAsProcessException extends BpmException {

    private static final String MESSAGE = "Запрещен старт подпроцесса %s в качестве процесса.";

    public StartSubprocessAsProcessException(String definitionKey) {
        super(formatMessage(definitionKey));
    }

    public static String formatMessage(String definitionKey){
        return String.format(MESSAGE, definitionKey);
    }

}

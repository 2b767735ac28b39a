/*
 * The constructor is package-private, so only this package can create it.
 */
package ru.fenlenex.efr.common.bpm.support.exceptions;

public class IllegalProcessStateException extends BpmException {
    IllegalProcessStateException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception that carries the BindingResult of a rejected request body.
 * SettingsControllersExceptionHandler turns its errors into a 400 list of localized messages.
 */
package ru.fenlenex.efr.common.settings.controllers;

import org.springframework.validation.BindingResult;

public class InvalidRestRequestBindingException extends RuntimeException {
    private final transient BindingResult bindingResult;

    public InvalidRestRequestBindingException(BindingResult bindingResult) {
        this.bindingResult = bindingResult;
    }

    public BindingResult getBindingResult() {
        return bindingResult;
    }
}

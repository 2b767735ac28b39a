/*
 * Turns the settings exceptions into HTTP error responses whose bodies are lists of messages from
 * the settings message bundle, in the current request locale. Binding errors, constraint
 * violations and RestClientException map to 400, and NotFoundException maps to 404 with an empty
 * body. The advice declares no scope, so it applies to every controller in the context.
 */
package ru.fenlenex.efr.common.settings.controllers;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;

@RestControllerAdvice
public class SettingsControllersExceptionHandler {

    @Autowired
    private MessageSource messageSource;

    /**
     * Uses the first, most specific code of each error as the bundle key, e.g. a field code such
     * as NotNull.setting.key; the error's arguments fill the message placeholders, and a code
     * missing from the bundle makes getMessage throw NoSuchMessageException.
     */
    private Function<ObjectError, String> convertError =
            (ObjectError error) -> messageSource.getMessage(error.getCodes()[0], error.getArguments(), LocaleContextHolder.getLocale());

    /**
     * Uses the violation's message text itself as the bundle key, with no arguments.
     */
    private Function<ConstraintViolation, String> convertCVException =
            (ConstraintViolation error) -> messageSource.getMessage(error.getMessage(), null, LocaleContextHolder.getLocale());

    @ExceptionHandler({InvalidRestRequestBindingException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public List<String> processValidationError(InvalidRestRequestBindingException exception) {
        return exception.getBindingResult().getAllErrors().stream().map(convertError).collect(Collectors.toList());
    }

    @ExceptionHandler({RestClientException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public List<String> processValidationError(RestClientException exception) {
        // The exception message serves as the message code, e.g. setting.key.incorrect; a null
        // message gives status 400 with a null body.
        return exception.getMessage() != null ?
                Collections.singletonList(messageSource
                        .getMessage(exception.getMessage(), null, LocaleContextHolder.getLocale())) : null;
    }

    /**
     * Only the 404 status is sent; this handler writes no body.
     */
    @ExceptionHandler({NotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public void processValidationError(NotFoundException exception) {}

    @ExceptionHandler({ConstraintViolationException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public List<String> handle(ConstraintViolationException exception) {
        return exception.getConstraintViolations().stream()
                .map(convertCVException).collect(Collectors.toList());
    }
}

/*
 * Turns exceptions from controllers into HTTP responses. Each process-specific exception is logged
 * and returned with a chosen status and its message as UTF-8 plain text. Any other Throwable is
 * logged and answered with an empty 500. Spring picks the handler whose parameter type is closest
 * to the thrown exception, so the specific handlers take precedence over the Throwable one.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

import ru.fenlenex.efr.common.bpm.support.exceptions.ActivityNotFoundException;
import ru.fenlenex.efr.common.bpm.support.exceptions.IllegalProcessStateException;
import ru.fenlenex.efr.common.bpm.support.exceptions.IncorrectOwnerException;
import ru.fenlenex.efr.common.bpm.support.exceptions.PermissionDeniedException;
import ru.fenlenex.efr.common.bpm.support.exceptions.StartSubprocessAsProcessException;

@RestControllerAdvice
public class GlobalExceptionHandler extends ResponseEntityExceptionHandler {

    /**
     * The charset is declared explicitly so that non-ASCII messages, such as Russian texts, keep
     * their encoding.
     */
    private static final MediaType TEXT_PLAIN_CONTENT_TYPE = new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8);

    @ExceptionHandler
    ResponseEntity handleException(Throwable exception) {
        // logger is inherited from ResponseEntityExceptionHandler; the response carries no body,
        // so exception details stay in the log.
        logger.error("Ошибка обработки запроса", exception);
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * Status mapping: ActivityNotFoundException gives 404. StartSubprocessAsProcessException and
     * IllegalProcessStateException give 406. PermissionDeniedException and IncorrectOwnerException
     * give 403.
     */
    @ExceptionHandler
    ResponseEntity handleException(ActivityNotFoundException exception) {
        logger.error(exception.getMessage(), exception);
        return response(HttpStatus.NOT_FOUND, exception.getMessage());
    }

    @ExceptionHandler
    ResponseEntity handleException(StartSubprocessAsProcessException exception) {
        logger.error(exception.getMessage(), exception);
        return response(HttpStatus.NOT_ACCEPTABLE, exception.getMessage());
    }

    @ExceptionHandler
    ResponseEntity handleException(IllegalProcessStateException exception) {
        logger.error(exception.getMessage(), exception);
        return response(HttpStatus.NOT_ACCEPTABLE, exception.getMessage());
    }

    @ExceptionHandler
    ResponseEntity handleException(PermissionDeniedException exception) {
        logger.error(exception.getMessage(), exception);
        return response(HttpStatus.FORBIDDEN, exception.getMessage());
    }

    @ExceptionHandler
    ResponseEntity handleException(IncorrectOwnerException exception) {
        logger.error(exception.getMessage(), exception);
        return response(HttpStatus.FORBIDDEN, exception.getMessage());
    }

    /**
     * Shared by the specific handlers: it pairs the status with the exception message as the
     * plain-text body.
     */
    private static ResponseEntity<String> response(HttpStatus status, String message) {
        return ResponseEntity.status(status).contentType(TEXT_PLAIN_CONTENT_TYPE).body(message);
    }
}

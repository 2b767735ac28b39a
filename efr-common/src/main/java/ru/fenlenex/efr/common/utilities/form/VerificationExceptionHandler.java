package ru.fenlenex.efr.common.utilities.form;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Класс обработчик исключений, связанных с валидацией анкет
 */
@ControllerAdvice
public class VerificationExceptionHandler {
    private final Log logger = LogFactory.getLog(VerificationExceptionHandler.class);

    /**
     * Получение списка ошибок валидации анкеты
     *
     * @param exception исключение при валидации анкеты
     * @return ResponseEntity(FailedVerifications, HttpStatus.BAD_REQUEST), где List(String) ошибки, HttpStatus.BAD_REQUEST статус ответа = 400
     */
    @ExceptionHandler(VerificationException.class)
    ResponseEntity<FailedVerifications> handleVerificationException(VerificationException exception) {
        // Logged at info level because these are client input errors, not server faults.
        logger.info(String.format("Ошибки валидации: %s", exception.getFailedVerifications()));
        // The body is the exception's FailedVerifications as is, sent with status 400.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(exception.getFailedVerifications());
    }
}

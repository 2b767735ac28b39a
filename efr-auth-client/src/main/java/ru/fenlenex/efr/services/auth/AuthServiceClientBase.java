package ru.fenlenex.efr.services.auth;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.services.auth.exchange.BadEntityRs;
import ru.fenlenex.efr.services.auth.exchange.ErrorsDataRs;

/**
 * Base for auth-service clients: holds the path prefix and transport template, and unwraps HTTP
 * error details from exceptions whose cause is an HttpStatusCodeException.
 */
public class AuthServiceClientBase {

    /** Префикс путей микросервиса */
    protected final String prefix;

    /**
     * Шаблон обращения к MS
     */
    protected final MicroServiceTemplate microServiceTemplate;

    /**
     * Конструктор сервиса
     */
    protected AuthServiceClientBase(MicroServiceTemplate microServiceTemplate, String prefix) {
        this.prefix = prefix;
        this.microServiceTemplate = microServiceTemplate;
    }

    /**
     * Получение кода статуса ошибки
     * @param e Ошибка обращения к MS
     * @return Код статуса ошибки
     * @throws Exception
     */
    protected HttpStatus getStatusCode(Exception e) throws Exception {
        // Only the direct cause is inspected; an HTTP error wrapped one level deeper is not
        // recognised and the original exception is rethrown.
        if (e.getCause() instanceof HttpStatusCodeException) {
            return ((HttpStatusCodeException) e.getCause()).getStatusCode();
        } else {
            throw e;
        }
    }

    /**
     * Получение тела ответа ошибки
     * @param e Ошибка обращения к MS
     * @return Тело ошибки
     * @throws Exception
     */
    protected String getBody(Exception e) throws Exception {
        // Same rule as getStatusCode: anything other than an HTTP status error is rethrown
        // unchanged, so callers see the original failure.
        if (e.getCause() instanceof HttpStatusCodeException) {
            return ((HttpStatusCodeException) e.getCause()).getResponseBodyAsString();
        } else {
            throw e;
        }
    }

    /**
     * Получение сообщения об ошибке
     * @param e Ошибка обращения к MS
     * @return Сообщение об ошибке
     * @throws Exception
     */
    protected ErrorsDataRs getErrors(Exception e) throws Exception {
        // A new mapper per call; a body that is not valid JSON for ErrorsDataRs makes readValue
        // throw, and that propagates to the caller.
        ObjectMapper mapper = new ObjectMapper();
        String body = getBody(e);
        return mapper.readValue(body, ErrorsDataRs.class);
    }

    /**
     * Получение сообщения об ошибке
     * @param e Ошибка обращения к MS
     * @return Сообщение об ошибке
     * @throws Exception
     */
    protected BadEntityRs getBadEntityError(Exception e) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        String body = getBody(e);
        return mapper.readValue(body, BadEntityRs.class);
    }

}

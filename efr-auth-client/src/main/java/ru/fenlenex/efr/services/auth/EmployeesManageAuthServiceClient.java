/*
 * Fetches an employee's data from auth-service by personnel number and office, turning a not-found
 * reply into NotFoundException and every other failure into RestClientException. getEmployee
 * builds a GET request under the prefix handed to the base class, sends it through the shared
 * MicroServiceTemplate, and wraps the reply in ClientRestResult with processStatusCodeErrors as
 * its error handler.
 */
package ru.fenlenex.efr.services.auth;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;
import org.springframework.stereotype.Component;

import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.client.ClientRestResult;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;

/**
 * Клиент auth-service для управления задачами сотрудников: данные сотрудника по табельному номеру
 */
@Component
public class EmployeesManageAuthServiceClient extends AuthServiceClientBase {

    private static final String APPLICATION_NAME = "auth-service";
    /**
     * Filled with the parameter name and then the method name, for example 'personnelNumber' and
     * 'getEmployee'.
     */
    private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";

    public EmployeesManageAuthServiceClient(MicroServiceTemplate microServiceTemplate) {
        super(microServiceTemplate, "/auth/v1");
    }

    /**
     * Данные сотрудника по табельному номеру и офису
     *
     * @param timeout время ожидания ответа в секундах
     * @throws NotFoundException сотрудник не найден
     */
    public UserData getEmployee(String personnelNumber, String office, long timeout) throws RestClientException {
        // Only personnelNumber is required: a null one fails here before any request is sent,
        // while office is passed on as given.
        if (personnelNumber == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "personnelNumber", "getEmployee"));
        }
        RequestEntity<Void> requestEntity = RequestEntity.get(JmsUriBuilder.service(APPLICATION_NAME)
                .path(prefix + "/private/employees/personnel/{personnelNumber}")
                .variable("personnelNumber", personnelNumber)
                .param("office", office)
                .build()).build();
        // The anonymous ParameterizedTypeReference keeps UserData as the body type, and failures
        // of the exchange are routed to processStatusCodeErrors.
        return new ClientRestResult<>(microServiceTemplate.exchange(requestEntity,
                new ParameterizedTypeReference<UserData>() { }), this::processStatusCodeErrors).get(timeout);
    }

    /**
     * Every path throws. A status that can't be read gives RestClientException with that error's
     * text, 404 gives NotFoundException, and any other status gives RestClientException naming it.
     */
    private void processStatusCodeErrors(Exception e) throws RestClientException {
        HttpStatus statusCode;
        try {
            statusCode = getStatusCode(e);
        } catch (Exception other) {
            throw new RestClientException(other.toString());
        }
        if (statusCode == HttpStatus.NOT_FOUND) {
            throw new NotFoundException();
        }
        throw new RestClientException(String.format("status code: [%s]", statusCode));
    }
}

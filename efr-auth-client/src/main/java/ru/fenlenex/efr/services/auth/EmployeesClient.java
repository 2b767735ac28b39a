package ru.fenlenex.efr.services.auth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.common.utilities.rest.EntityExistsException;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.RestPageImpl;
import ru.fenlenex.efr.common.utilities.rest.client.ClientRestResult;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.common.utilities.rest.client.RestUtils;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.services.auth.exchange.model.ChangeLoginData;
import ru.fenlenex.efr.services.auth.exchange.model.ChangePasswordData;
import ru.fenlenex.efr.services.auth.exchange.model.ChangePasswordRs;
import ru.fenlenex.efr.services.auth.exchange.model.CreateEmployeeRs;
import ru.fenlenex.efr.services.auth.exchange.model.CreateOrUpdateEmployeeRq;
import ru.fenlenex.efr.services.auth.exchange.model.EmploeeDataWithOrgUnits;
import ru.fenlenex.efr.services.auth.exchange.model.EmployeeDataForList;
import ru.fenlenex.efr.services.auth.exchange.model.FilterEmployeesRq;
import ru.fenlenex.efr.services.auth.exchange.model.GetEmployeeRs;
import ru.fenlenex.efr.services.auth.exchange.model.LockEmployeeRq;
import ru.fenlenex.efr.services.auth.exchange.model.PrivateChangeLoginData;
import ru.fenlenex.efr.services.auth.exchange.model.SetPasswordData;
import ru.fenlenex.efr.services.auth.exchange.model.UpdateListStatus;
import ru.fenlenex.efr.services.auth.exchange.model.UpdateUserRq;

/**
 * This is a client for the employee endpoints of the auth service. It sends requests through
 * MicroServiceTemplate over JMS-addressed URIs. Each operation comes in three forms: a blocking
 * method with a timeout, a method returning ClientRestResult, and a private method that builds the
 * request.
 */
@Component
public class EmployeesClient {

    /**
     * Arguments are the parameter name, then the public method name. Validation failures are
     * raised synchronously as RestClientException before any request is sent.
     */
    private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";
    /**
     * This is the target service name passed to JmsUriBuilder.service by every request. It is set
     * once in the constructor.
     */
    private String applicationName;

    public EmployeesClient(MicroServiceTemplate microServiceTemplate) {
        this.microServiceTemplate = microServiceTemplate;

        applicationName = "auth-service";
    }

    /**
     * The single argument is the HttpStatus text of the failed response.
     */
    private static final String STATUS_CODE_TEMPLATE = "status code: [%s]";
    private final MicroServiceTemplate microServiceTemplate;


    /** change client login
     *
     * <p><b>201</b> - Success<p>
     * <p><b>404</b> - NotFound<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>401</b> - Unauthorized<p>
     * @param body Parameters for change login (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void changeLogin(
    ChangeLoginData body ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds. Status errors reach the caller as the
        // exceptions thrown by processStatusCodeErrors.
        return changeLogin(body).get(timeout);
    }
    /**
     * The request is sent immediately. The returned result wraps the future together with this
     * class's error mapper.
     */
    public ClientRestResult<Void> changeLogin(ChangeLoginData body) throws RestClientException {
        return new ClientRestResult<>(changeLoginInternal(body), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> changeLoginInternal(
    ChangeLoginData body) throws RestClientException {
        // A null body is rejected here, so no request reaches the service.
        if(body == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "body","changeLogin"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/changeLogin"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(body);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /** Change client login
     *
     * <p><b>201</b> - Success<p>
     * <p><b>404</b> - NotFound<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>401</b> - Unauthorized<p>
     * @param body Parameters for change login (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void changeLoginWithOutPermission(
    PrivateChangeLoginData body ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds and targets the /private endpoint instead
        // of /auth/v1/changeLogin.
        return changeLoginWithOutPermission(body).get(timeout);
    }
    public ClientRestResult<Void> changeLoginWithOutPermission(PrivateChangeLoginData body) throws RestClientException {
        return new ClientRestResult<>(changeLoginWithOutPermissionInternal(body), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> changeLoginWithOutPermissionInternal(
    PrivateChangeLoginData body) throws RestClientException {
        // A null body is rejected before the URI is built.
        if(body == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "body","changeLoginWithOutPermission"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/changeLogin"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(body);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /**
     * Change password of current user
     *
     * <p><b>200</b> - Password successfully changed<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * @param changePasswordRequest passwords from and to (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void changePassword(
    ChangePasswordData changePasswordRequest ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds. There is no response body, so success
        // yields null.
        return changePassword(changePasswordRequest).get(timeout);
    }
    public ClientRestResult<Void> changePassword(ChangePasswordData changePasswordRequest) throws RestClientException {
        return new ClientRestResult<>(changePasswordInternal(changePasswordRequest), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> changePasswordInternal(
    ChangePasswordData changePasswordRequest) throws RestClientException {
        // A null request is rejected before anything is sent.
        if(changePasswordRequest == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "changePasswordRequest","changePassword"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/changePassword"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(changePasswordRequest);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /**
     * Change password of current user without permission check
     *
     * <p><b>200</b> - Password successfully changed<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * @param changePasswordRequest passwords from and to (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public ChangePasswordRs changePasswordPrivate(
    ChangePasswordData changePasswordRequest ,
    long timeout
    ) throws RestClientException {
        // Unlike changePassword, this returns a ChangePasswordRs body from the /private endpoint.
        return changePasswordPrivate(changePasswordRequest).get(timeout);
    }
    public ClientRestResult<ChangePasswordRs> changePasswordPrivate(ChangePasswordData changePasswordRequest) throws RestClientException {
        return new ClientRestResult<>(changePasswordPrivateInternal(changePasswordRequest), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<ChangePasswordRs>> changePasswordPrivateInternal(
    ChangePasswordData changePasswordRequest) throws RestClientException {
        // A null request is rejected before anything is sent.
        if(changePasswordRequest == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "changePasswordRequest","changePasswordPrivate"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/changePassword"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(changePasswordRequest);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ChangePasswordRs>() { });
    }



    /** Создание нового клиента
     *
     * <p><b>201</b> - Создание нового клиента<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>409</b> - Сотрудник с таким логином уже существует<p>
     * @param createEmployeeRq Параметры создаваемого клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public CreateEmployeeRs createEmployee(
    CreateOrUpdateEmployeeRq createEmployeeRq ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds. A duplicate login (409) surfaces as
        // EntityExistsException.
        return createEmployee(createEmployeeRq).get(timeout);
    }
    public ClientRestResult<CreateEmployeeRs> createEmployee(CreateOrUpdateEmployeeRq createEmployeeRq) throws RestClientException {
        return new ClientRestResult<>(createEmployeeInternal(createEmployeeRq), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<CreateEmployeeRs>> createEmployeeInternal(
    CreateOrUpdateEmployeeRq createEmployeeRq) throws RestClientException {
        // A null request is rejected before anything is sent.
        if(createEmployeeRq == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "createEmployeeRq","createEmployee"));
          // Creation uses POST on the collection path. Listing uses PUT on the same path.
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(createEmployeeRq);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<CreateEmployeeRs>() { });
    }



    /** Создание нового клиента
     *
     * <p><b>201</b> - Создание нового клиента<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>409</b> - Сотрудник с таким логином уже существует<p>
     * @param createEmployeeRq Параметры создаваемого клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public CreateEmployeeRs createEmployeeWithOutPermissions(
    CreateOrUpdateEmployeeRq createEmployeeRq ,
    long timeout
    ) throws RestClientException {
        // This is the /private variant. It posts to "/auth/v1/private/employee", which is
        // singular, unlike the public path.
        return createEmployeeWithOutPermissions(createEmployeeRq).get(timeout);
    }
    public ClientRestResult<CreateEmployeeRs> createEmployeeWithOutPermissions(CreateOrUpdateEmployeeRq createEmployeeRq) throws RestClientException {
        return new ClientRestResult<>(createEmployeeWithOutPermissionsInternal(createEmployeeRq), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<CreateEmployeeRs>> createEmployeeWithOutPermissionsInternal(
    CreateOrUpdateEmployeeRq createEmployeeRq) throws RestClientException {
        // A null request is rejected before anything is sent.
        if(createEmployeeRq == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "createEmployeeRq","createEmployeeWithOutPermissions"));
          // Lookup by login uses the same path with GET, so the HTTP method alone selects the
          // operation.
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/employee"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(createEmployeeRq);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<CreateEmployeeRs>() { });
    }



    /** Удаление клиента
     *
     * <p><b>200</b> - Клиент удален<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Клиент не найден<p>
     * @param id Идентификатор клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void deleteEmployee(
    Long id ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds. An unknown id (404) surfaces as
        // NotFoundException.
        return deleteEmployee(id).get(timeout);
    }
    public ClientRestResult<Void> deleteEmployee(Long id) throws RestClientException {
        return new ClientRestResult<>(deleteEmployeeInternal(id), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> deleteEmployeeInternal(
    Long id) throws RestClientException {
        // A null id is rejected before the path variable is filled.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","deleteEmployee"));
          // The {id} placeholder is filled by the variable call. The name must match the
          // placeholder exactly.
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees/{id}")).variable("id", id);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.DELETE, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /**
     * получение данных клиента
     *
     * <p><b>200</b><p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Not Found<p>
     * @param id id employer for search (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public GetEmployeeRs getEmployeeById(
    Long id ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds. An unknown id surfaces as
        // NotFoundException.
        return getEmployeeById(id).get(timeout);
    }
    public ClientRestResult<GetEmployeeRs> getEmployeeById(Long id) throws RestClientException {
        return new ClientRestResult<>(getEmployeeByIdInternal(id), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<GetEmployeeRs>> getEmployeeByIdInternal(
    Long id) throws RestClientException {
        // A null id is rejected before the path variable is filled.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","getEmployeeById"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees/{id}")).variable("id", id);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<GetEmployeeRs>() { });
    }



    /**
     * получение данных клиента
     *
     * <p><b>200</b><p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Not Found<p>
     * @param id id employer for search (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public EmploeeDataWithOrgUnits getEmployeeByIdWithOutPermission(
    Long id ,
    long timeout
    ) throws RestClientException {
        // The /private variant returns EmploeeDataWithOrgUnits instead of GetEmployeeRs.
        return getEmployeeByIdWithOutPermission(id).get(timeout);
    }
    public ClientRestResult<EmploeeDataWithOrgUnits> getEmployeeByIdWithOutPermission(Long id) throws RestClientException {
        return new ClientRestResult<>(getEmployeeByIdWithOutPermissionInternal(id), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<EmploeeDataWithOrgUnits>> getEmployeeByIdWithOutPermissionInternal(
    Long id) throws RestClientException {
        // A null id is rejected before the path variable is filled.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","getEmployeeByIdWithOutPermission"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/employees/{id}")).variable("id", id);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<EmploeeDataWithOrgUnits>() { });
    }



    /**
     * получение данных сотрудника без проверки прав доступа
     *
     * <p><b>200</b><p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Not Found<p>
     * @param login login employee (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public EmployeeDataForList getEmployeeByLoginWithOutPermissions(
    String login ,
    long timeout
    ) throws RestClientException {
        // The login is sent as a query parameter, not as a path variable.
        return getEmployeeByLoginWithOutPermissions(login).get(timeout);
    }
    public ClientRestResult<EmployeeDataForList> getEmployeeByLoginWithOutPermissions(String login) throws RestClientException {
        return new ClientRestResult<>(getEmployeeByLoginWithOutPermissionsInternal(login), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<EmployeeDataForList>> getEmployeeByLoginWithOutPermissionsInternal(
    String login) throws RestClientException {
        // A null login is rejected here, so the login parameter below is always added.
        if(login == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "login","getEmployeeByLoginWithOutPermissions"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/employee"));
        if (login != null) uriBuilder.param("login", login);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<EmployeeDataForList>() { });
    }



    /**
     * Список клиентов
     *
     * <p><b>200</b> - список клиентов<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * @param pageable Параметры страницы (required)
     * @param filterData Параметры фильтрации (required)
     * @param hasFilter Признак необходимости фильтрации (true по умолчанию) (optional)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public RestPageImpl<EmployeeDataForList> getEmployees(
    Pageable pageable ,
    FilterEmployeesRq filterData ,
    Boolean hasFilter ,
    long timeout
    ) throws RestClientException {
        // hasFilter may be null. In that case the parameter is omitted and the server's default
        // applies.
        return getEmployees(pageable, filterData, hasFilter).get(timeout);
    }
    public ClientRestResult<RestPageImpl<EmployeeDataForList>> getEmployees(Pageable pageable, FilterEmployeesRq filterData, Boolean hasFilter) throws RestClientException {
        return new ClientRestResult<>(getEmployeesInternal(pageable, filterData, hasFilter), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<RestPageImpl<EmployeeDataForList>>> getEmployeesInternal(
    Pageable pageable,
    FilterEmployeesRq filterData,
    Boolean hasFilter) throws RestClientException {
        // There is no null check here. A null pageable or null filterData still produces a
        // request.
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees"));
        addPageableParams(uriBuilder, pageable);
        // Only a non-null flag is sent. false is sent explicitly, as "hasFilter=false".
        if (hasFilter != null) uriBuilder.param("hasFilter", hasFilter);

        // PUT is used so the filter can travel as the request body alongside the paging query
        // parameters.
        RequestEntity requestEntity = RequestEntity.method(HttpMethod.PUT, uriBuilder.build())
                                                   .body(filterData);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<RestPageImpl<EmployeeDataForList>>() { });
    }



    /**
     * Список клиентов без проверки прав доступа
     *
     * <p><b>200</b> - список клиентов<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * @param filterData Параметры фильтрации. Необходим хотя бы 1 ID (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public List<EmployeeDataForList> getEmployeesWithOutPermissions(
    FilterEmployeesRq filterData ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds and returns a plain list with no paging.
        return getEmployeesWithOutPermissions(filterData).get(timeout);
    }
    public ClientRestResult<List<EmployeeDataForList>> getEmployeesWithOutPermissions(FilterEmployeesRq filterData) throws RestClientException {
        return new ClientRestResult<>(getEmployeesWithOutPermissionsInternal(filterData), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<List<EmployeeDataForList>>> getEmployeesWithOutPermissionsInternal(
    FilterEmployeesRq filterData) throws RestClientException {
        // filterData is not checked for null here.
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/employees"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                   .body(filterData);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<List<EmployeeDataForList>>() { });
    }



    /**
     * Список клиентов без проверки прав доступа и в том числе удаленные
     *
     * <p><b>200</b> - список клиентов<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public List<EmployeeDataForList> getEmployeesWithOutPermissionsWithDeleted(
    long timeout
    ) throws RestClientException {
        // This takes no arguments and returns all employees, including deleted ones, from the
        // /private endpoint.
        return getEmployeesWithOutPermissionsWithDeleted().get(timeout);
    }
    public ClientRestResult<List<EmployeeDataForList>> getEmployeesWithOutPermissionsWithDeleted() throws RestClientException {
        return new ClientRestResult<>(getEmployeesWithOutPermissionsWithDeletedInternal(), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<List<EmployeeDataForList>>> getEmployeesWithOutPermissionsWithDeletedInternal(
    ) throws RestClientException {
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/employees/all"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<List<EmployeeDataForList>>() { });
    }



    /** Блокировка клиента
     *
     * <p><b>200</b> - Клиент заблокирован<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Клиент не найден<p>
     * @param id Идентификатор клиента (required)
     * @param lockEmployeeRq Параметры блокировки клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void lockEmployee(
    Long id ,
    LockEmployeeRq lockEmployeeRq ,
    long timeout
    ) throws RestClientException {
        // Only id is required. lockEmployeeRq is sent as given, including null.
        return lockEmployee(id, lockEmployeeRq).get(timeout);
    }
    public ClientRestResult<Void> lockEmployee(Long id, LockEmployeeRq lockEmployeeRq) throws RestClientException {
        return new ClientRestResult<>(lockEmployeeInternal(id, lockEmployeeRq), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> lockEmployeeInternal(
    Long id,
    LockEmployeeRq lockEmployeeRq) throws RestClientException {
        // Only the id is validated. The lock parameters are not checked.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","lockEmployee"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees/{id}/lock")).variable("id", id);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(lockEmployeeRq);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /**
     * Сброс пароля клиента
     *
     * <p><b>200</b> - success<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>404</b> - Unknown authorization provider to reset password for<p>
     * <p><b>500</b> - error occured<p>
     * @param id id of user (required)
     * @param password password of user (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void resetClientPasswordWithOutPermission(
    Long id ,
    String password ,
    long timeout
    ) throws RestClientException {
        // Both id and password are required. Either being null fails before sending.
        return resetClientPasswordWithOutPermission(id, password).get(timeout);
    }
    public ClientRestResult<Void> resetClientPasswordWithOutPermission(Long id, String password) throws RestClientException {
        return new ClientRestResult<>(resetClientPasswordWithOutPermissionInternal(id, password), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> resetClientPasswordWithOutPermissionInternal(
    Long id,
    String password) throws RestClientException {
        // The id is checked first, so when both are null the message names "id".
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","resetClientPasswordWithOutPermission"));
        if(password == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "password","resetClientPasswordWithOutPermission"));
          // The id goes into the path and the password is added as a query parameter.
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/client/resetPassword/{id}")).variable("id", id);
        if (password != null) uriBuilder.param("password", password);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /**
     * Сброс пароля клиента
     *
     * <p><b>200</b> - success<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>404</b> - Unknown authorization provider to reset password for<p>
     * <p><b>500</b> - error occured<p>
     * @param id id of client (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void resetPassword(
    Long id ,
    long timeout
    ) throws RestClientException {
        // This resets by id alone. There is no body, so success yields null.
        return resetPassword(id).get(timeout);
    }
    public ClientRestResult<Void> resetPassword(Long id) throws RestClientException {
        return new ClientRestResult<>(resetPasswordInternal(id), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> resetPasswordInternal(
    Long id) throws RestClientException {
        // A null id is rejected before the path variable is filled.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","resetPassword"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/resetPassword/{id}")).variable("id", id);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /**
     * Установка нового пароля клиента
     *
     * <p><b>200</b> - Клиент обновлен<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Клиент не найден<p>
     * <p><b>409</b> - Сотрудник с таким логином уже существует<p>
     * @param userId user identifier (required)
     * @param setPasswordRq Параметры обновляемого клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void setPasswordWithOutPermission(
    Long userId ,
    SetPasswordData setPasswordRq ,
    long timeout
    ) throws RestClientException {
        // Both userId and setPasswordRq are required.
        return setPasswordWithOutPermission(userId, setPasswordRq).get(timeout);
    }
    public ClientRestResult<Void> setPasswordWithOutPermission(Long userId, SetPasswordData setPasswordRq) throws RestClientException {
        return new ClientRestResult<>(setPasswordWithOutPermissionInternal(userId, setPasswordRq), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> setPasswordWithOutPermissionInternal(
    Long userId,
    SetPasswordData setPasswordRq) throws RestClientException {
        // The userId is checked first, so when both are null the message names "userId".
        if(userId == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "userId","setPasswordWithOutPermission"));
        if(setPasswordRq == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "setPasswordRq","setPasswordWithOutPermission"));
          // The placeholder here is {userId}, so the variable name differs from the other methods.
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/setNewPassword/{userId}")).variable("userId", userId);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(setPasswordRq);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /** Получение статуса Процесс синхронизация данных для AD
     *
     * <p><b>200</b> - Информация о процессе или null, если процесс не стартовал<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public UpdateListStatus statusSyncEmployeeList(
    long timeout
    ) throws RestClientException {
        // The server may answer with a null body when no sync has started, so this can return
        // null.
        return statusSyncEmployeeList().get(timeout);
    }
    public ClientRestResult<UpdateListStatus> statusSyncEmployeeList() throws RestClientException {
        return new ClientRestResult<>(statusSyncEmployeeListInternal(), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<UpdateListStatus>> statusSyncEmployeeListInternal(
    ) throws RestClientException {
        // This is the status sub-path of the sync endpoint. It reads state without starting a
        // sync.
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees/import/sync/status"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<UpdateListStatus>() { });
    }



    /** Синхронизация данных для AD c auth
     *
     * <p><b>201</b> - синхронизация данных запущена<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public UpdateListStatus syncEmployeeList(
    long timeout
    ) throws RestClientException {
        // A sync is started through a GET. Calling it again triggers another sync request.
        return syncEmployeeList().get(timeout);
    }
    public ClientRestResult<UpdateListStatus> syncEmployeeList() throws RestClientException {
        return new ClientRestResult<>(syncEmployeeListInternal(), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<UpdateListStatus>> syncEmployeeListInternal(
    ) throws RestClientException {
        // This path is a prefix of the status path. Appending "/status" changes the call from
        // start to query.
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees/import/sync"));

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<UpdateListStatus>() { });
    }



    /** Разблокировка клиента
     *
     * <p><b>200</b> - Клиент разблокирован<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Клиент не найден<p>
     * @param id Идентификатор клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void unlockEmployee(
    Long id ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds. An unknown id surfaces as
        // NotFoundException.
        return unlockEmployee(id).get(timeout);
    }
    public ClientRestResult<Void> unlockEmployee(Long id) throws RestClientException {
        return new ClientRestResult<>(unlockEmployeeInternal(id), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> unlockEmployeeInternal(
    Long id) throws RestClientException {
        // A null id is rejected before the path variable is filled.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","unlockEmployee"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees/{id}/unlock")).variable("id", id);

        // This is a POST with no body. The id in the path is the only input.
        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                    .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /** Изменение существующего клиента
     *
     * <p><b>200</b> - Клиент обновлен<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Клиент не найден<p>
     * <p><b>409</b> - Сотрудник с таким логином уже существует<p>
     * @param id Идентификатор клиента (required)
     * @param updateEmployeeRq Параметры обновляемого клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void updateEmployee(
    Long id ,
    CreateOrUpdateEmployeeRq updateEmployeeRq ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds. A login clash (409) surfaces as
        // EntityExistsException.
        return updateEmployee(id, updateEmployeeRq).get(timeout);
    }
    public ClientRestResult<Void> updateEmployee(Long id, CreateOrUpdateEmployeeRq updateEmployeeRq) throws RestClientException {
        return new ClientRestResult<>(updateEmployeeInternal(id, updateEmployeeRq), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> updateEmployeeInternal(
    Long id,
    CreateOrUpdateEmployeeRq updateEmployeeRq) throws RestClientException {
        // The id is checked before the body, so that is the error reported when both are missing.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","updateEmployee"));
        if(updateEmployeeRq == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateEmployeeRq","updateEmployee"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/employees/{id}")).variable("id", id);

        // An update is a PUT on the item path. The same path serves GET and DELETE.
        RequestEntity requestEntity = RequestEntity.method(HttpMethod.PUT, uriBuilder.build())
                                                   .body(updateEmployeeRq);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /** Изменение существующего клиента без прав доступа
     *
     * <p><b>200</b> - Клиент обновлен<p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Клиент не найден<p>
     * <p><b>409</b> - Сотрудник с таким логином уже существует<p>
     * @param id Идентификатор клиента (required)
     * @param updateEmployeeRq Параметры обновляемого клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void updateEmployeeWithOutPermissions(
    Long id ,
    CreateOrUpdateEmployeeRq updateEmployeeRq ,
    long timeout
    ) throws RestClientException {
        // This is the /private variant of updateEmployee and has the same argument rules.
        return updateEmployeeWithOutPermissions(id, updateEmployeeRq).get(timeout);
    }
    public ClientRestResult<Void> updateEmployeeWithOutPermissions(Long id, CreateOrUpdateEmployeeRq updateEmployeeRq) throws RestClientException {
        return new ClientRestResult<>(updateEmployeeWithOutPermissionsInternal(id, updateEmployeeRq), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> updateEmployeeWithOutPermissionsInternal(
    Long id,
    CreateOrUpdateEmployeeRq updateEmployeeRq) throws RestClientException {
        // The id is checked before the body, so that is the error reported when both are missing.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","updateEmployeeWithOutPermissions"));
        if(updateEmployeeRq == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateEmployeeRq","updateEmployeeWithOutPermissions"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/employees/{id}")).variable("id", id);

        RequestEntity requestEntity = RequestEntity.method(HttpMethod.PUT, uriBuilder.build())
                                                   .body(updateEmployeeRq);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }



    /**
     * обновление данных пользователя без прав доступа
     *
     * <p><b>200</b><p>
     * <p><b>401</b> - Unauthorized<p>
     * <p><b>403</b> - Forbidden<p>
     * <p><b>404</b> - Not Found<p>
     * @param id id employer for update (required)
     * @param updateUserRq Параметры обновляемого клиента (required)
     @param timeout  response timeout (in millisecond)

     @throws RestClientException in case of errors

     */
    public Void updateUserWithOutPermissions(
    Long id ,
    UpdateUserRq updateUserRq ,
    long timeout
    ) throws RestClientException {
        // This blocks for at most timeout milliseconds and sends an UpdateUserRq, not a
        // CreateOrUpdateEmployeeRq.
        return updateUserWithOutPermissions(id, updateUserRq).get(timeout);
    }
    public ClientRestResult<Void> updateUserWithOutPermissions(Long id, UpdateUserRq updateUserRq) throws RestClientException {
        return new ClientRestResult<>(updateUserWithOutPermissionsInternal(id, updateUserRq), this::processStatusCodeErrors);
    }

    private ListenableFuture<ResponseEntity<Void>> updateUserWithOutPermissionsInternal(
    Long id,
    UpdateUserRq updateUserRq) throws RestClientException {
        // The id is checked before the body, so that is the error reported when both are missing.
        if(id == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id","updateUserWithOutPermissions"));
        if(updateUserRq == null ) throw  new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateUserRq","updateUserWithOutPermissions"));
          MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/auth/v1/private/user/{id}/update")).variable("id", id);

        // This update uses POST to an "/update" sub-path, unlike the PUT used by the employee
        // updates.
        RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                                                   .body(updateUserRq);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }

    private String cutComments(String path) {
        // Keeps only the text before the first '#'. The limit of 2 stops the split after that
        // first '#'. "/auth/v1/employees#x#y" becomes "/auth/v1/employees". A path with no '#'
        // comes back unchanged.
        return path.split("#", 2)[0];
    }



    /**
     * Pageable values are sent as query parameters "page", "size" and "sort". A null pageable adds
     * nothing, so the server applies its own defaults.
     */
    private void addPageableParams(MicroServiceURIBuilder builder, Pageable pageable) {
        if(pageable != null) {
            // Page numbers are zero-based, following Spring Data's Pageable. page=0 with size=20
            // asks for the first 20 rows.
            builder.param("page", pageable.getPageNumber());
            builder.param("size", pageable.getPageSize());
            Sort sort = pageable.getSort();
            if(sort != null) {
                List<String> sortParams = new ArrayList<>();
                Iterator<Sort.Order> sortOrders = sort.iterator();

                while (sortOrders.hasNext()) {
                    Sort.Order next = sortOrders.next();
                    sortParams.add(next.getProperty());
                }

                // an unsorted page request has no orders, so no sort parameter is sent
                if (!sortParams.isEmpty()) {
                    // The direction is taken from the order of the first property only and
                    // appended once after all property names. Sorting by name ascending, then id
                    // descending, sends "sort=name,id,ASC".
                    sortParams.add(sort.getOrderFor(sortParams.get(0)).getDirection().name());
                    // The parameter is a single comma-joined value, for example
                    // "sort=lastName,firstName,DESC".
                    builder.param("sort", String.join(",", sortParams));
                }
            }
        }
    }

    /**
     * This is the error mapper handed to every ClientRestResult, so each endpoint reports failures
     * the same way. It always throws and never returns normally.
     */
    private void processStatusCodeErrors(Exception ex) throws RestClientException {

       // This may be null when the exception carries no HTTP status. In that case the switch is
       // skipped and the generic exception below is thrown.
       HttpStatus statusCode = RestUtils.getStatusCode(ex);
       if (statusCode != null) {
           switch (statusCode) {
               // 409 is thrown as EntityExistsException so callers can catch a duplicate login
               // separately from other failures.
               case CONFLICT: throw new EntityExistsException();
               // 404 is thrown as NotFoundException for a missing employee, an unknown
               // password-reset provider, and any other endpoint that answers 404.
               case NOT_FOUND: throw new NotFoundException();
               // A 500 is reported only by its status text, not by the wrapped exception's own
               // message.
               case INTERNAL_SERVER_ERROR: throw new RestClientException(String.format(STATUS_CODE_TEMPLATE,HttpStatus.INTERNAL_SERVER_ERROR.toString()));
           }
       }

        // This is reached for a null status and for every status not listed above, such as 401 or
        // 403. The message is the exception's toString, so the original class name and message are
        // kept.
        throw new RestClientException(ex.toString());
    }

 }

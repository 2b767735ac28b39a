package ru.fenlenex.efr.services.insurance;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.Resource;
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
import ru.fenlenex.efr.common.utilities.rest.converters.DateParser;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.services.insurance.model.rest.BaseInsuranceModel;
import ru.fenlenex.efr.services.insurance.model.rest.CreateInsuranceResponse;
import ru.fenlenex.efr.services.insurance.model.rest.ExtractStatusRs;
import ru.fenlenex.efr.services.insurance.model.rest.FilterContractsRq;
import ru.fenlenex.efr.services.insurance.model.rest.FullSetDocumentData;
import ru.fenlenex.efr.services.insurance.model.rest.ListInsuranceModel;
import ru.fenlenex.efr.services.insurance.model.rest.SetStatusInsuranceModel;
import ru.fenlenex.efr.services.insurance.model.rest.UuidRs;
import ru.fenlenex.efr.services.insurance.model.rest.ViewInsuranceModel;

/**
 * Rest клиент
 */
@Component
public class InsuranceClient {

    /**
     * Тексты ошибок
     */
    private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";

    /**
     * Имя приложения, на которое отправляется запрос
     */
    private String applicationName;

    /**
     * Шаблон для кода ответа от REST-сервиса
     */
    private static final String STATUS_CODE_TEMPLATE = "status code: [%s]";

    /**
     * Шаблон обработки сообщений
     */
    private final MicroServiceTemplate microServiceTemplate;

    /**
     * @param microServiceTemplate шаблон обработки сообщений
     */
    public InsuranceClient(MicroServiceTemplate microServiceTemplate) {
        // All requests go through this template over the JMS transport built by JmsUriBuilder, not
        // over direct HTTP.
        this.microServiceTemplate = microServiceTemplate;
        // This is the target service name for every URI. It matches the path prefix used in each
        // endpoint.
        this.applicationName = "insurance-service";
    }


    /**
     * Cоздать страховой обьект.
     * @param createContractRequest создаёт страховой обьект.
     * @param timeout время ожидания ответа
     * @return CreateInsuranceResponse ответ.
     */
    public CreateInsuranceResponse createContractV2(BaseInsuranceModel createContractRequest, long timeout) throws RestClientException {
        // This blocks for up to timeout waiting on the asynchronous result. Failures are mapped by
        // processStatusCodeErrors. The other timeout overloads follow the same pattern.
        return this.createContractV2(createContractRequest).get(timeout);
    }

    /**
     * Cоздать страховой обьект.
     * @param createContractRequest создаёт страховой обьект.
     * @return CreateInsuranceResponse ответ.
     */
    public ClientRestResult<CreateInsuranceResponse> createContractV2(BaseInsuranceModel createContractRequest) throws RestClientException {
        // The error mapper is attached here, so the synchronous and asynchronous forms report
        // errors identically.
        return new ClientRestResult<>(this.createContractV2Internal(createContractRequest), this::processStatusCodeErrors);
    }

    /**
     * Cоздать страховой обьект.
     * @param createContractRequest создаёт страховой обьект.
     * @return CreateInsuranceResponse ответ.
     */
    private ListenableFuture<ResponseEntity<CreateInsuranceResponse>> createContractV2Internal(BaseInsuranceModel createContractRequest) throws RestClientException {
        // проверка на null для обязательных параметров
        if (createContractRequest == null) {
            // Null checks run before any message is built, so a missing argument fails at once
            // without a network call.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "createContractRequest", "createContractV2"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts"));
        // создание запроса
        RequestEntity<BaseInsuranceModel> requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                .body(createContractRequest);
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<CreateInsuranceResponse>() { });
    }

    /**
     * Удалить страховой обьект.
     * @param id идентификатор страхового обьекта для удаления
     * @param timeout время ожидания ответа
     * @return ответ.
     */
    public Void deleteContractV2(Long id, long timeout) throws RestClientException {
        // Void result: on success the returned value carries no data, and only errors are
        // meaningful.
        return this.deleteContractV2(id).get(timeout);
    }

    /**
     * Удалить страховой обьект.
     * @param id идентификатор страхового обьекта для удаления
     * @return ответ.
     */
    public ClientRestResult<Void> deleteContractV2(Long id) throws RestClientException {
        return new ClientRestResult<>(this.deleteContractV2Internal(id), this::processStatusCodeErrors);
    }

    /**
     * Удалить страховой обьект.
     * @param id идентификатор страхового обьекта для удаления
     * @return ответ.
     */
    private ListenableFuture<ResponseEntity<Void>> deleteContractV2Internal(Long id) throws RestClientException {
        // проверка на null для обязательных параметров
        if (id == null) {
            // The id is required because it is substituted into the path; a null value would leave
            // the URI unresolvable.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "deleteContractV2"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/{id}")).variable("id", id);
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.DELETE, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }

    /**
     * Находит данные страхового обьекта по номеру полиса
     * @param code   Номер полиса
     * @param timeout время ожидания ответа
     * @return ViewInsuranceModel ответ.
     */
    public ViewInsuranceModel findContractsByCode(String code, long timeout) throws RestClientException {
        // A missing policy number surfaces as NotFoundException through the status mapping.
        return this.findContractsByCode(code).get(timeout);
    }

    /**
     * Находит данные страхового обьекта по номеру полиса
     * @param code Номер полиса
     * @return ViewInsuranceModel ответ.
     */
    public ClientRestResult<ViewInsuranceModel> findContractsByCode(String code) throws RestClientException {
        return new ClientRestResult<>(this.findContractsByCodeInternal(code), this::processStatusCodeErrors);
    }

    /**
     * Находит данные страхового обьекта по номеру полиса
     * @param code Номер полиса
     * @return ViewInsuranceModel ответ.
     */
    private ListenableFuture<ResponseEntity<ViewInsuranceModel>> findContractsByCodeInternal(String code) throws RestClientException {
        // проверка на null для обязательных параметров
        if (code == null) {
            // Only null is rejected. An empty code still builds a request with an empty path
            // segment.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "code", "findContractsByCode"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/find/{code}")).variable("code", code);
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ViewInsuranceModel>() { });
    }

    /**
     * Заполняет СО данными из переданного документа.
     * @param id идентификатор страхового обьекта.
     * @param fullSetDocumentData данные по которым происходит заполнение СО
     * @param timeout время ожидания ответа
     * @return ответ.
     */
    public Void fullSetDocument(Long id, FullSetDocumentData fullSetDocumentData, long timeout) throws RestClientException {
        // The object is addressed by id, and the document data travels in the POST body.
        return this.fullSetDocument(id, fullSetDocumentData).get(timeout);
    }

    /**
     * Заполняет СО данными из переданного документа.
     * @param id идентификатор страхового обьекта.
     * @param fullSetDocumentData данные по которым происходит заполнение СО
     * @return ответ.
     */
    public ClientRestResult<Void> fullSetDocument(Long id, FullSetDocumentData fullSetDocumentData) throws RestClientException {
        return new ClientRestResult<>(this.fullSetDocumentInternal(id, fullSetDocumentData), this::processStatusCodeErrors);
    }

    /**
     * Заполняет СО данными из переданного документа.
     * @param id идентификатор страхового обьекта.
     * @param fullSetDocumentData данные по которым происходит заполнение СО
     * @return ответ.
     */
    private ListenableFuture<ResponseEntity<Void>> fullSetDocumentInternal(Long id, FullSetDocumentData fullSetDocumentData) throws RestClientException {
        // проверка на null для обязательных параметров
        if (id == null) {
            // Both the id and the data are required. The id is checked first, so a call with both
            // null reports "id".
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "fullSetDocument"));
        }
        if (fullSetDocumentData == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "fullSetDocumentData", "fullSetDocument"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/fullSetDocument/{id}")).variable("id", id);
        // создание запроса
        RequestEntity<FullSetDocumentData> requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                .body(fullSetDocumentData);
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }

    /**
     * Найти страховой обьект по id.
     * @param id идентификатор страхового обьекта.
     * @param timeout время ожидания ответа
     * @return ViewInsuranceModel  ответ.
     */
    public ViewInsuranceModel getContractV2(Long id, long timeout) throws RestClientException {
        // This lookup shares its path with delete and put; only the HTTP method differs.
        return this.getContractV2(id).get(timeout);
    }

    /**
     * Найти страховой обьект по id.
     * @param id идентификатор страхового обьекта.
     * @return ViewInsuranceModel  ответ.
     */
    public ClientRestResult<ViewInsuranceModel> getContractV2(Long id) throws RestClientException {
        return new ClientRestResult<>(this.getContractV2Internal(id), this::processStatusCodeErrors);
    }

    /**
     * Найти страховой обьект по id.
     * @param id идентификатор страхового обьекта.
     * @return ViewInsuranceModel  ответ.
     */
    private ListenableFuture<ResponseEntity<ViewInsuranceModel>> getContractV2Internal(Long id) throws RestClientException {
        // проверка на null для обязательных параметров
        if (id == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "getContractV2"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/{id}")).variable("id", id);
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ViewInsuranceModel>() { });
    }

    /**
     * Сформировать выгрузку по всем полисам
     * @param startDate       дата начала выгрузки.
     * @param endDate         дата конца выгрузки.
     * @param kind            вид выгрузки.
     * @param timeout время ожидания ответа
     * @return UuidRs  ответ.
     */
    public UuidRs getContractsExtract(LocalDate startDate, LocalDate endDate, String kind, long timeout) throws RestClientException {
        // The call returns a uuid for the extract. The content is then obtained through
        // getExtractStatus and getExtractContent using that uuid.
        return this.getContractsExtract(startDate, endDate, kind).get(timeout);
    }

    /**
     * Сформировать выгрузку по всем полисам
     * @param startDate       дата начала выгрузки.
     * @param endDate         дата конца выгрузки.
     * @param kind            вид выгрузки.
     * @return UuidRs  ответ.
     */
    public ClientRestResult<UuidRs> getContractsExtract(LocalDate startDate, LocalDate endDate, String kind) throws RestClientException {
        return new ClientRestResult<>(this.getContractsExtractInternal(startDate, endDate, kind), this::processStatusCodeErrors);
    }

    /**
     * Сформировать выгрузку по всем полисам
     * @param startDate       дата начала выгрузки.
     * @param endDate         дата конца выгрузки.
     * @param kind            вид выгрузки.
     * @return UuidRs  ответ.
     */
    private ListenableFuture<ResponseEntity<UuidRs>> getContractsExtractInternal(LocalDate startDate, LocalDate endDate, String kind) throws RestClientException {
        // проверка на null для обязательных параметров
        if (startDate == null) {
            // Both dates must be given. Their order is not checked here.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "startDate", "getContractsExtract"));
        }
        if (endDate == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "endDate", "getContractsExtract"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/extract"));
        // Both dates were already required above, so these guards always pass. Only "kind" is
        // really optional here; it is left out of the query when null.
        if (startDate != null) {
            uriBuilder.param("startDate", DateParser.format(startDate));
        }
        if (endDate != null) {
            uriBuilder.param("endDate", DateParser.format(endDate));
        }
        if (kind != null) {
            uriBuilder.param("kind", kind);
        }
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<UuidRs>() { });
    }

    /**
     * Сформировать универсальную выгрузку по всем полисам
     * @param startDate       дата начала выгрузки.
     * @param endDate         дата конца выгрузки.
     * @param kind            вид выгрузки.
     * @param timeout время ожидания ответа
     * @return UuidRs  ответ.
     */
    public UuidRs getContractsUniversalExtract(LocalDate startDate, LocalDate endDate, String kind, long timeout) throws RestClientException {
        return this.getContractsUniversalExtract(startDate, endDate, kind).get(timeout);
    }

    /**
     * Сформировать универсальную выгрузку по всем полисам
     * @param startDate       дата начала выгрузки.
     * @param endDate         дата конца выгрузки.
     * @param kind            вид выгрузки.
     * @return UuidRs  ответ.
     */
    public ClientRestResult<UuidRs> getContractsUniversalExtract(LocalDate startDate, LocalDate endDate, String kind) throws RestClientException {
        return new ClientRestResult<>(this.getContractsUniversalExtractInternal(startDate, endDate, kind), this::processStatusCodeErrors);
    }

    /**
     * Сформировать универсальную выгрузку по всем полисам
     * @param startDate       дата начала выгрузки.
     * @param endDate         дата конца выгрузки.
     * @param kind            вид выгрузки.
     * @return UuidRs  ответ.
     */
    private ListenableFuture<ResponseEntity<UuidRs>> getContractsUniversalExtractInternal(LocalDate startDate, LocalDate endDate, String kind) throws RestClientException {
        // проверка на null для обязательных параметров
        if (startDate == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "startDate", "getContractsUniversalExtract"));
        }
        if (endDate == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "endDate", "getContractsUniversalExtract"));
        }
        // Unlike the plain extract, the universal extract requires "kind". A null value fails here
        // before any request is sent.
        if (kind == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "kind", "getContractsUniversalExtract"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/extract/universal"));
        // All three values were already checked for null above, so every parameter is always added
        // on this endpoint.
        if (startDate != null) {
            uriBuilder.param("startDate", DateParser.format(startDate));
        }
        if (endDate != null) {
            uriBuilder.param("endDate", DateParser.format(endDate));
        }
        if (kind != null) {
            uriBuilder.param("kind", kind);
        }
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<UuidRs>() { });
    }

    /**
     * Получить содержимое выгрузки по присланному uuid.
     * @param uuid uuid выгрузки.
     * @param timeout время ожидания ответа
     * @return byte[]  ответ.
     */
    public byte[] getExtractContent(String uuid, long timeout) throws RestClientException {
        // The extract body is returned as raw bytes.
        return this.getExtractContent(uuid).get(timeout);
    }

    /**
     * Получить содержимое выгрузки по присланному uuid.
     * @param uuid uuid выгрузки.
     * @return byte[]  ответ.
     */
    public ClientRestResult<byte[]> getExtractContent(String uuid) throws RestClientException {
        return new ClientRestResult<>(this.getExtractContentInternal(uuid), this::processStatusCodeErrors);
    }

    /**
     * Получить содержимое выгрузки по присланному uuid.
     * @param uuid uuid выгрузки.
     * @return byte[]  ответ.
     */
    private ListenableFuture<ResponseEntity<byte[]>> getExtractContentInternal(String uuid) throws RestClientException {
        // проверка на null для обязательных параметров
        if (uuid == null) {
            // The uuid comes from getContractsExtract or getContractsUniversalExtract.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "uuid", "getExtractContent"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/extract/{uuid}/content")).variable("uuid", uuid);
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<byte[]>() { });
    }

    /**
     * Получить информацию о текущем состоянии выгрузки.
     * @param uuid uuid выгрузки.
     * @param timeout время ожидания ответа
     * @return ExtractStatusRs  ответ.
     */
    public ExtractStatusRs getExtractStatus(String uuid, long timeout) throws RestClientException {
        // Polling the status with the same uuid shows whether the content is available yet.
        return this.getExtractStatus(uuid).get(timeout);
    }

    /**
     * Получить информацию о текущем состоянии выгрузки.
     * @param uuid uuid выгрузки.
     * @return ExtractStatusRs  ответ.
     */
    public ClientRestResult<ExtractStatusRs> getExtractStatus(String uuid) throws RestClientException {
        return new ClientRestResult<>(this.getExtractStatusInternal(uuid), this::processStatusCodeErrors);
    }

    /**
     * Получить информацию о текущем состоянии выгрузки.
     * @param uuid uuid выгрузки.
     * @return ExtractStatusRs  ответ.
     */
    private ListenableFuture<ResponseEntity<ExtractStatusRs>> getExtractStatusInternal(String uuid) throws RestClientException {
        // проверка на null для обязательных параметров
        if (uuid == null) {
            // A null uuid is rejected before any request is built.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "uuid", "getExtractStatus"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/extract/{uuid}/status")).variable("uuid", uuid);
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ExtractStatusRs>() { });
    }

    /**
     * Получить список страховых обьектов
     * @param pageable пагинация
     * @param timeout время ожидания ответа
     * @return RestPageImpl   ответ.
     */
    public RestPageImpl<ListInsuranceModel> listContractV2(Pageable pageable, long timeout) throws RestClientException {
        // With a null Pageable the server-side paging defaults apply.
        return this.listContractV2(pageable).get(timeout);
    }

    /**
     * Получить список страховых обьектов
     * @param pageable пагинация
     * @return RestPageImpl   ответ.
     */
    public ClientRestResult<RestPageImpl<ListInsuranceModel>> listContractV2(Pageable pageable) throws RestClientException {
        return new ClientRestResult<>(this.listContractV2Internal(pageable), this::processStatusCodeErrors);
    }

    /**
     * Получить список страховых обьектов
     * @param pageable пагинация
     * @return RestPageImpl   ответ.
     */
    private ListenableFuture<ResponseEntity<RestPageImpl<ListInsuranceModel>>> listContractV2Internal(Pageable pageable) throws RestClientException {
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts"));
        // add parameters
        this.addPageableParams(uriBuilder, pageable);
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<RestPageImpl<ListInsuranceModel>>() { });
    }

    /**
     * Получение списка объектов СО по переданным фильтрам.
     * @param pageable пагинация
     * @param filterData фильтр
     * @param hasFilter   Флаг, определяющий, необходимо ли учитывать сами фильтры.
     * @param timeout время ожидания ответа
     * @return RestPageImpl   ответ.
     */
    public RestPageImpl<ListInsuranceModel> listFilteredContractsV2(Pageable pageable, FilterContractsRq filterData, Boolean hasFilter, long timeout) throws RestClientException {
        // hasFilter may be null; see the request builder below.
        return this.listFilteredContractsV2(pageable, filterData, hasFilter).get(timeout);
    }

    /**
     * Получение списка объектов СО по переданным фильтрам.
     * @param pageable пагинация
     * @param filterData фильтр
     * @param hasFilter   Флаг, определяющий, необходимо ли учитывать сами фильтры.
     * @return RestPageImpl   ответ.
     */
    public ClientRestResult<RestPageImpl<ListInsuranceModel>> listFilteredContractsV2(Pageable pageable, FilterContractsRq filterData, Boolean hasFilter) throws RestClientException {
        return new ClientRestResult<>(this.listFilteredContractsV2Internal(pageable, filterData, hasFilter), this::processStatusCodeErrors);
    }

    /**
     * Получение списка объектов СО по переданным фильтрам.
     * @param pageable пагинация
     * @param filterData фильтр
     * @param hasFilter   Флаг, определяющий, необходимо ли учитывать сами фильтры.
     * @return RestPageImpl   ответ.
     */
    private ListenableFuture<ResponseEntity<RestPageImpl<ListInsuranceModel>>> listFilteredContractsV2Internal(Pageable pageable, FilterContractsRq filterData, Boolean hasFilter) throws RestClientException {
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts"));
        // add parameters
        this.addPageableParams(uriBuilder, pageable);
        // Without hasFilter the parameter is omitted, and the server decides whether the filter
        // body is applied.
        if (hasFilter != null) {
            uriBuilder.param("hasFilter", hasFilter);
        }
        // создание запроса
        RequestEntity<FilterContractsRq> requestEntity = RequestEntity.method(HttpMethod.PUT, uriBuilder.build())
                .body(filterData);
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<RestPageImpl<ListInsuranceModel>>() { });
    }

    /**
     * Получить файл с данными по СО
     * @param id         идентификатор страхового обьекта.
     * @param templateId идентификатор шаблона для печати.
     * @param timeout время ожидания ответа
     * @return Resource  ответ.
     */
    public Resource printContractV2(Long id, String templateId, long timeout) throws RestClientException {
        // The print result arrives as a Spring Resource rather than as bytes.
        return this.printContractV2(id, templateId).get(timeout);
    }

    /**
     * Получить файл с данными по СО
     * @param id         идентификатор страхового обьекта.
     * @param templateId идентификатор шаблона для печати.
     * @return Resource  ответ.
     */
    public ClientRestResult<Resource> printContractV2(Long id, String templateId) throws RestClientException {
        return new ClientRestResult<>(this.printContractV2Internal(id, templateId), this::processStatusCodeErrors);
    }

    /**
     * Получить файл с данными по СО
     * @param id         идентификатор страхового обьекта.
     * @param templateId идентификатор шаблона для печати.
     * @return Resource  ответ.
     */
    private ListenableFuture<ResponseEntity<Resource>> printContractV2Internal(Long id, String templateId) throws RestClientException {
        // проверка на null для обязательных параметров
        if (id == null) {
            // The id and the template id are both path variables, so both are required.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "printContractV2"));
        }
        if (templateId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "templateId", "printContractV2"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/{id}/print/{templateId}")).variable("id", id).variable("templateId", templateId);
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Resource>() { });
    }

    /**
     * Печать формы certification
     * @param timeout время ожидания ответа
     * @return byte[]  ответ.
     */
    public byte[] printFormCertification(long timeout) throws RestClientException {
        // This endpoint takes no parameters; the form is fixed by the path.
        return this.printFormCertification().get(timeout);
    }

    /**
     * Печать формы certification
     * @return byte[]  ответ.
     */
    public ClientRestResult<byte[]> printFormCertification() throws RestClientException {
        return new ClientRestResult<>(this.printFormCertificationInternal(), this::processStatusCodeErrors);
    }

    /**
     * Печать формы certification
     * @return byte[]  ответ.
     */
    private ListenableFuture<ResponseEntity<byte[]>> printFormCertificationInternal() throws RestClientException {
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/print/form/certification"));
        // создание запроса
        RequestEntity<Void> requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<byte[]>() { });
    }

    /**
     * Обновить данные страхового обьекта.
     * @param id               идентификатор страхового обьекта.
     * @param updateContractRequest   обновить данные страхового обьекта
     * @param timeout время ожидания ответа
     * @return ответ.
     */
    public Void putContractV2(Long id, BaseInsuranceModel updateContractRequest, long timeout) throws RestClientException {
        // This is a full update by PUT on the same path that is used for get and delete.
        return this.putContractV2(id, updateContractRequest).get(timeout);
    }

    /**
     * Обновить данные страхового обьекта.
     * @param id               идентификатор страхового обьекта.
     * @param updateContractRequest   обновить данные страхового обьекта
     * @return ответ.
     */
    public ClientRestResult<Void> putContractV2(Long id, BaseInsuranceModel updateContractRequest) throws RestClientException {
        return new ClientRestResult<>(this.putContractV2Internal(id, updateContractRequest), this::processStatusCodeErrors);
    }

    /**
     * Обновить данные страхового обьекта.
     * @param id               идентификатор страхового обьекта.
     * @param updateContractRequest   обновить данные страхового обьекта
     * @return ответ.
     */
    private ListenableFuture<ResponseEntity<Void>> putContractV2Internal(Long id, BaseInsuranceModel updateContractRequest) throws RestClientException {
        // проверка на null для обязательных параметров
        if (id == null) {
            // The id is checked before the body, so a call with both missing reports "id".
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "putContractV2"));
        }
        if (updateContractRequest == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateContractRequest", "putContractV2"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/{id}")).variable("id", id);
        // создание запроса
        RequestEntity<BaseInsuranceModel> requestEntity = RequestEntity.method(HttpMethod.PUT, uriBuilder.build())
                .body(updateContractRequest);
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }

    /**
     * Изменить статус страхового обьекта.
     * @param id               идентификатор страхового обьекта.
     * @param setStatusContractRequest   статус для страхового обьекта
     * @param timeout время ожидания ответа
     * @return ответ.
     */
    public Void setStatusContractV2(Long id, SetStatusInsuranceModel setStatusContractRequest, long timeout) throws RestClientException {
        // The status change is sent as a POST to the object's "setStatus" sub-path.
        return this.setStatusContractV2(id, setStatusContractRequest).get(timeout);
    }

    /**
     * Изменить статус страхового обьекта.
     * @param id               идентификатор страхового обьекта.
     * @param setStatusContractRequest   статус для страхового обьекта
     * @return ответ.
     */
    public ClientRestResult<Void> setStatusContractV2(Long id, SetStatusInsuranceModel setStatusContractRequest) throws RestClientException {
        return new ClientRestResult<>(this.setStatusContractV2Internal(id, setStatusContractRequest), this::processStatusCodeErrors);
    }

    /**
     * Изменить статус страхового обьекта.
     * @param id               идентификатор страхового обьекта.
     * @param setStatusContractRequest   статус для страхового обьекта
     * @return ответ.
     */
    private ListenableFuture<ResponseEntity<Void>> setStatusContractV2Internal(Long id, SetStatusInsuranceModel setStatusContractRequest) throws RestClientException {
        // проверка на null для обязательных параметров
        if (id == null) {
            // Both the id and the status body are required.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "setStatusContractV2"));
        }
        if (setStatusContractRequest == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "setStatusContractRequest", "setStatusContractV2"));
        }
        // формирование uri
        MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
                .path(cutComments("/insurance-service/v2/contracts/{id}/setStatus")).variable("id", id);
        // создание запроса
        RequestEntity<SetStatusInsuranceModel> requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
                .body(setStatusContractRequest);
        // вызов сервиса
        return this.microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
    }

    /**
     * Удаление комментариев из путей
     *
     * @param path путь
     * @return путь без комментариев
     */
    private String cutComments(String path) {
        // Everything from the first '#' onward is dropped, and the limit of 2 splits only once.
        // "/a/b#note#x" becomes "/a/b". A path starting with '#' becomes the empty string. A path
        // without '#' is returned unchanged.
        return path.split("#", 2)[0];
    }

    /**
     * Добавить параметры пагинации в запрос
     *
     * @param builder  билдер
     * @param pageable пагинация
     */
    private void addPageableParams(MicroServiceURIBuilder builder, Pageable pageable) {
        // A null Pageable adds no page, size or sort parameters, so the server applies its own
        // defaults. Callers of listContractV2 and listFilteredContractsV2 may therefore pass null.
        if (pageable != null) {
            // The page number is sent as Pageable reports it, which in Spring Data is zero-based.
            // The first page goes out as page=0.
            builder.param("page", pageable.getPageNumber());
            builder.param("size", pageable.getPageSize());
            Sort sort = pageable.getSort();
            if (sort != null) {
                List<String> sortParams = new ArrayList<>();
                // Property names are collected in the order the Sort yields them. The first one
                // decides the direction at the next step, so reordering the Sort changes the
                // request.
                for (Sort.Order next : sort) {
                    sortParams.add(next.getProperty());
                }
                // An unsorted Pageable yields no properties. In that case no "sort" parameter is
                // sent at all, rather than a parameter with only a direction.
                if (!sortParams.isEmpty()) {
                    // Only one direction is sent, the one of the first sort property, and it is
                    // appended after all property names. A Sort of "name ASC, date DESC" becomes
                    // "sort=name,date,ASC", so the direction of "date" is lost. Mixed directions
                    // cannot be expressed through this client.
                    sortParams.add(sort.getOrderFor(sortParams.get(0)).getDirection().name());
                    builder.param("sort", String.join(",", sortParams));
                }
            }
        }
    }

    /**
     * Обработка ошибок статуса
     *
     * @param e исключение
     * @throws RestClientException исключение
     */
    private void processStatusCodeErrors(Exception e) throws RestClientException {
        // This maps the failure of an exchange to a client exception. Only 500, 409 and 404 get
        // dedicated types. Every other status, or a failure with no HTTP status at all, ends in
        // the generic RestClientException built from the exception text below.
        HttpStatus statusCode = RestUtils.getStatusCode(e);
        if (statusCode != null) {
            switch (statusCode) {
                case INTERNAL_SERVER_ERROR:
                    // The 500 message carries only the status text, so the server's error body is
                    // not part of it.
                    throw new RestClientException(String.format(STATUS_CODE_TEMPLATE, HttpStatus.INTERNAL_SERVER_ERROR.toString()));
                case CONFLICT:
                    // 409 is reported as EntityExistsException, so callers can tell a conflict on
                    // create or update apart from other errors.
                    throw new EntityExistsException();
                case NOT_FOUND:
                    // 404 is reported as NotFoundException. For lookups by id, code or uuid, this
                    // is how "no such object" reaches the caller.
                    throw new NotFoundException();
                default:
                    break;
            }
        }
        // This line is reached for any status not handled above, and when no status can be
        // extracted. Because it always throws, the method never returns normally.
        throw new RestClientException(e.toString());
    }

}

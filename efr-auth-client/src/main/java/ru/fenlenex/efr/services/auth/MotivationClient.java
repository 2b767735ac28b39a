/*
 * Client for the motivation endpoints of the service registered as "auth-service". Each operation
 * comes in three layers. The timeout overload calls the asynchronous overload and reads the value
 * through get(timeout). The asynchronous overload wraps the future from its private Internal
 * method in a ClientRestResult, with processStatusCodeErrors as the error handler. The Internal
 * method checks required arguments and builds the URI through JmsUriBuilder, using applicationName
 * and a path passed through cutComments. It then sends a RequestEntity via
 * microServiceTemplate.exchange. The only state shared by all calls is the service name and the
 * template, both set once in the constructor.
 */
package ru.fenlenex.efr.services.auth;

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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.common.utilities.rest.EntityExistsException;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.client.ClientRestResult;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.common.utilities.rest.client.RestUtils;
import ru.fenlenex.efr.common.utilities.rest.converters.DateParser;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.services.auth.exchange.model.MotivationProgramAdmin;
import ru.fenlenex.efr.services.auth.exchange.model.MotivationProgramAdminList;
import ru.fenlenex.efr.services.auth.exchange.model.MotivationProgramUser;
import ru.fenlenex.efr.services.auth.exchange.model.MotivationProgramUserModify;
import ru.fenlenex.efr.services.auth.exchange.model.MotivationSettingsEditAdmin;

/**
 * Registered as a Spring bean; its single constructor lets the container inject the
 * MicroServiceTemplate.
 */
@Component
public class MotivationClient {

    /**
     * Service name that every Internal method passes to JmsUriBuilder.service; it is assigned only
     * in the constructor, so all requests from this client go to the same service.
     */
    private String applicationName;
    /**
     * Сообщение-шаблон при обработке кода статуса ответа (status code)
     */
    private static final String STATUS_CODE_TEMPLATE = "status code: [%s]";
    /**
     * Сообщение об ошибке при отсутствии обязательного параметра
     */
    private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";
    /**
     * Шаблон для отправки http(s) запросов в микросервисы
     */
    private final MicroServiceTemplate microServiceTemplate;

    /**
     * Конструктор
     *
     * @param microServiceTemplate шаблон для отправки http(s) запросов в микросервисы
     */
    public MotivationClient(MicroServiceTemplate microServiceTemplate) {
        // The template performs every request of this class, so it must not be null; no method
        // here checks it before calling exchange.
        this.microServiceTemplate = microServiceTemplate;
        // The service name is fixed here rather than injected, so changing the target service
        // means changing this assignment.
        applicationName = "auth-service";
    }

    
    
    /**
     * Synchronous form: builds the request through the overload below and reads its result with
     * get(timeout), so errors from processStatusCodeErrors surface here.
     */
    public MotivationProgramUser getMotivation(long timeout) throws RestClientException {
        return getMotivation().get(timeout);
    }
    
    public ClientRestResult<MotivationProgramUser> getMotivation() throws RestClientException {
    	// The request is sent as soon as getMotivationInternal runs, that is, when this result
    	// object is created, not when get is called.
    	return new ClientRestResult<>(getMotivationInternal(), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<MotivationProgramUser>> getMotivationInternal() throws RestClientException {
    	
    					// Plain path with no variables or query parameters; cutComments leaves it
    					// unchanged because it contains no '#'.
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation"));

    					
    					// GET without a body; the raw RequestEntity type lets the same builder
    					// chain serve every response type.
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();


        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<MotivationProgramUser>() {
        });
    }
    
    
    
    public byte[] getMotivationAttachment(String motivationDocumentTypes, long timeout) throws RestClientException {
        return getMotivationAttachment(motivationDocumentTypes).get(timeout);
    }
    
    public ClientRestResult<byte[]> getMotivationAttachment(String motivationDocumentTypes) throws RestClientException {
    	return new ClientRestResult<>(getMotivationAttachmentInternal(motivationDocumentTypes), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<byte[]>> getMotivationAttachmentInternal(String motivationDocumentTypes) throws RestClientException {
    	
    	// Required-argument check runs before any URI is built, so a null throws
    	// RestClientException directly from the caller's overload and no request is sent.
    	if (motivationDocumentTypes == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "motivationDocumentTypes", "getMotivationAttachment"));
        }

    					// The same path template is used by uploadMotivationAttachmentInternal;
    					// only the HTTP method differs, GET here and POST there. The value of
    					// motivationDocumentTypes replaces the {motivationDocumentTypes}
    					// placeholder.
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/{motivationDocumentTypes}/attach-document")).variable("motivationDocumentTypes", motivationDocumentTypes);

    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();



        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<byte[]>() {
        });
    }
    
    
    
    public byte[] getMotivationAttachmentById(Long motivationId, String motivationDocumentTypes, long timeout) throws RestClientException {
        return getMotivationAttachmentById(motivationId, motivationDocumentTypes).get(timeout);
    }
    
    public ClientRestResult<byte[]> getMotivationAttachmentById(Long motivationId, String motivationDocumentTypes) throws RestClientException {
    	return new ClientRestResult<>(getMotivationAttachmentByIdInternal(motivationId, motivationDocumentTypes), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<byte[]>> getMotivationAttachmentByIdInternal(Long motivationId, String motivationDocumentTypes) throws RestClientException {
    	
    	// Checks run in argument order, so if both arguments are null, the message names
    	// motivationId only.
    	if (motivationId == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "motivationId", "getMotivationAttachmentById"));
        }
    	
    	if (motivationDocumentTypes == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "motivationDocumentTypes", "getMotivationAttachmentById"));
        }

    					// Two placeholders are filled by name, so the order of the variable calls
    					// does not matter; for example, motivationId 7 and type "X" give
    					// /auth/v1/motivation/7/get-document/X.
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/{motivationId}/get-document/{motivationDocumentTypes}")).variable("motivationId", motivationId).variable("motivationDocumentTypes", motivationDocumentTypes);

    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();



        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<byte[]>() {
        });
    }
    
    
    
    /**
     * Returns the boxed Boolean produced by ClientRestResult.get; callers that unbox it should
     * expect the wrapper type.
     */
    public Boolean getMotivationWindowHide(long timeout) throws RestClientException {
        return getMotivationWindowHide().get(timeout);
    }
    
    public ClientRestResult<Boolean> getMotivationWindowHide() throws RestClientException {
    	return new ClientRestResult<>(getMotivationWindowHideInternal(), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<Boolean>> getMotivationWindowHideInternal() throws RestClientException {
    	
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/hide-window"));

    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();


        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<Boolean>() {
        });
    }
    
    
    
    public MotivationProgramAdmin getUserMotivationLatest(Long userId, long timeout) throws RestClientException {
        return getUserMotivationLatest(userId).get(timeout);
    }
    
    public ClientRestResult<MotivationProgramAdmin> getUserMotivationLatest(Long userId) throws RestClientException {
    	return new ClientRestResult<>(getUserMotivationLatestInternal(userId), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<MotivationProgramAdmin>> getUserMotivationLatestInternal(Long userId) throws RestClientException {
    	
    	if (userId == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "userId", "getUserMotivationLatest"));
        }

    					// The userId placeholder is filled from a Long, which is already checked
    					// non-null above.
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/{userId}/get-latest")).variable("userId", userId);

    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();



        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<MotivationProgramAdmin>() {
        });
    }
    
    
    
    public MotivationProgramAdminList getUserMotivationsList(Long userId, long timeout) throws RestClientException {
        return getUserMotivationsList(userId).get(timeout);
    }
    
    public ClientRestResult<MotivationProgramAdminList> getUserMotivationsList(Long userId) throws RestClientException {
    	return new ClientRestResult<>(getUserMotivationsListInternal(userId), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<MotivationProgramAdminList>> getUserMotivationsListInternal(Long userId) throws RestClientException {
    	
    	if (userId == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "userId", "getUserMotivationsList"));
        }

    					// The path segment is used exactly as written; the service must expose the
    					// same spelling for the request to match.
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/{userId}/get-hystory-list")).variable("userId", userId);

    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();



        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<MotivationProgramAdminList>() {
        });
    }
    
    
    
    public byte[] getXlsxReport(LocalDate startDate, LocalDate endDate, long timeout) throws RestClientException {
        return getXlsxReport(startDate, endDate).get(timeout);
    }
    
    public ClientRestResult<byte[]> getXlsxReport(LocalDate startDate, LocalDate endDate) throws RestClientException {
    	return new ClientRestResult<>(getXlsxReportInternal(startDate, endDate), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<byte[]>> getXlsxReportInternal(LocalDate startDate, LocalDate endDate) throws RestClientException {
    	
    					// Both dates are optional, so the URI builder is created first and the
    					// query parameters are added conditionally below.
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/report"));

    	// With both dates null, the request goes to /auth/v1/motivation/report with no query
    	// string; with only startDate set, only the startDate parameter is sent.
    	if (startDate != null) {
           uriBuilder.param("startDate", DateParser.format(startDate));
        }
    	
    	if (endDate != null) {
           // Dates are turned into strings through DateParser.format, so the wire format of both
           // bounds is whatever that converter produces.
           uriBuilder.param("endDate", DateParser.format(endDate));
        }
    	
    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();



        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<byte[]>() {
        });
    }
    
    
    
    /**
     * Void can only hold null, so a successful call returns null; the value of this method lies in
     * whether it throws.
     */
    public Void motivationByMotivationIdEdit(Long motivationId, MotivationSettingsEditAdmin updateMotivationSettingsRq, long timeout) throws RestClientException {
        return motivationByMotivationIdEdit(motivationId, updateMotivationSettingsRq).get(timeout);
    }
    
    public ClientRestResult<Void> motivationByMotivationIdEdit(Long motivationId, MotivationSettingsEditAdmin updateMotivationSettingsRq) throws RestClientException {
    	return new ClientRestResult<>(motivationByMotivationIdEditInternal(motivationId, updateMotivationSettingsRq), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка POST запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<Void>> motivationByMotivationIdEditInternal(Long motivationId, MotivationSettingsEditAdmin updateMotivationSettingsRq) throws RestClientException {
    	
    	if (motivationId == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "motivationId", "motivationByMotivationIdEdit"));
        }
    	
    	if (updateMotivationSettingsRq == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateMotivationSettingsRq", "motivationByMotivationIdEdit"));
        }

    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/{motivationId}/edit")).variable("motivationId", motivationId);

    					
    					// Unlike the GET methods, the request carries the settings object as its
    					// body, and the template is responsible for serializing it.
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build()).body(updateMotivationSettingsRq);



        // Отправка POST запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<Void>() {
        });
    }
    
    
    
    public MotivationProgramUser postMotivation(MotivationProgramUserModify motivationProgramUserModify, long timeout) throws RestClientException {
        return postMotivation(motivationProgramUserModify).get(timeout);
    }
    
    public ClientRestResult<MotivationProgramUser> postMotivation(MotivationProgramUserModify motivationProgramUserModify) throws RestClientException {
    	return new ClientRestResult<>(postMotivationInternal(motivationProgramUserModify), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка POST запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<MotivationProgramUser>> postMotivationInternal(MotivationProgramUserModify motivationProgramUserModify) throws RestClientException {
    	
    	// Only the body object is required here; no path variables are involved, since the POST
    	// goes to the same path as getMotivation.
    	if (motivationProgramUserModify == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "motivationProgramUserModify", "postMotivation"));
        }

    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation"));

    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build()).body(motivationProgramUserModify);



        // Отправка POST запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<MotivationProgramUser>() {
        });
    }
    
    
    
    public byte[] printMotivation(long timeout) throws RestClientException {
        return printMotivation().get(timeout);
    }
    
    public ClientRestResult<byte[]> printMotivation() throws RestClientException {
    	return new ClientRestResult<>(printMotivationInternal(), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка GET запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<byte[]>> printMotivationInternal() throws RestClientException {
    	
    					// Same pattern as getMotivationInternal: a fixed path with no arguments,
    					// answered as raw bytes.
    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/print"));

    					
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();


        // Отправка GET запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<byte[]>() {
        });
    }
    
    
    
    public String uploadMotivationAttachment(String motivationDocumentTypes, Resource content, long timeout) throws RestClientException {
        return uploadMotivationAttachment(motivationDocumentTypes, content).get(timeout);
    }
    
    public ClientRestResult<String> uploadMotivationAttachment(String motivationDocumentTypes, Resource content) throws RestClientException {
    	return new ClientRestResult<>(uploadMotivationAttachmentInternal(motivationDocumentTypes, content), this::processStatusCodeErrors);
    }
    
    /**
     * Отправка POST запроса в микросервис
     * @throws RestClientException
     */
    private ListenableFuture<ResponseEntity<String>> uploadMotivationAttachmentInternal(String motivationDocumentTypes, Resource content) throws RestClientException {
    	
    	// Only the document type is mandatory; content is allowed to be null and is handled when
    	// the multipart map is built.
    	if (motivationDocumentTypes == null) {
           throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "motivationDocumentTypes", "uploadMotivationAttachment"));
        }

    					MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(this.applicationName).path(cutComments("/auth/v1/motivation/{motivationDocumentTypes}/attach-document")).variable("motivationDocumentTypes", motivationDocumentTypes);

        // Multi-value map used as a multipart form body, with the part name "content".
        MultiValueMap<String, Object> multipartMap = new LinkedMultiValueMap<>();
        // When content is null, the part is skipped and the POST is sent with an empty form map
        // rather than failing locally.
        if (content != null) multipartMap.add("content", content);

    					// The form map becomes the request body; how it is encoded is decided by
    					// the template's message conversion.
    					RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build()).body(multipartMap);


        // Отправка POST запроса в микросервис
        return microServiceTemplate.exchange(requestEntity, 
            new ParameterizedTypeReference<String>() {
        });
    }
    

    /**
     * Keeps everything before the first '#', and split with limit 2 stops after that first match.
     * For example, "/a#b#c" becomes "/a", while a path with no '#' is returned whole.
     */
    private String cutComments(String path) {
        return path.split("#", 2)[0];
    }
    
    /**
     * Добавление параметров постраничного вывода
     * @param builder строитель URI
     * @param pageable информация по пагинации
     */
    private void addPageableParams(MicroServiceURIBuilder builder, Pageable pageable) {
        // With a null pageable, no page, size or sort parameters are added.
        if (pageable != null) {
            builder.param("page", pageable.getPageNumber());
            builder.param("size", pageable.getPageSize());
            Sort sort = pageable.getSort();
            if (sort != null) {
                List<String> sortParams = new ArrayList<>();
                // Collects the property names of all sort orders in iteration order.
                for (Sort.Order order : sort) {
                    sortParams.add(order.getProperty());
                }
                if (!sortParams.isEmpty()) {
                    // A single direction, taken from the order of the first property, is appended
                    // after all names. For example, name ASC then id DESC gives sort=name,id,ASC.
                    sortParams.add(sort.getOrderFor(sortParams.get(0)).getDirection().name());
                    builder.param("sort", String.join(",", sortParams));
                }
            }
        }
    }
    
    /**
     * Обработка ошибки
     * @throws RestClientException
     */
    private void processStatusCodeErrors(Exception e) throws RestClientException {
        // The status is taken from the exception through RestUtils; a null result means no HTTP
        // status could be found, and control goes straight to the generic exception at the end.
        HttpStatus statusCode = RestUtils.getStatusCode(e);
        if (statusCode != null) {
            // Only 500, 404 and 409 get dedicated exceptions; every other status leaves the switch
            // without a matching case.
            switch (statusCode) {
                case INTERNAL_SERVER_ERROR:
                    // A 500 response becomes a RestClientException whose message is built from
                    // STATUS_CODE_TEMPLATE and the status's text.
                    throw new RestClientException(String.format(STATUS_CODE_TEMPLATE, HttpStatus.INTERNAL_SERVER_ERROR.toString()));
                case NOT_FOUND:
                    throw new NotFoundException();
                case CONFLICT:
                    throw new EntityExistsException();
            }
        }
        // Fallback for any status not matched above and for exceptions without a status; the
        // message is the original exception's toString, so its type and message are kept.
        throw new RestClientException(e.toString());
    }
    
}

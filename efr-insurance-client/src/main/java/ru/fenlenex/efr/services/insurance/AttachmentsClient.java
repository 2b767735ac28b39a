package ru.fenlenex.efr.services.insurance;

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
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.services.insurance.model.rest.AttachedDocRs;
import ru.fenlenex.efr.services.insurance.model.rest.Attachment;
import ru.fenlenex.efr.services.insurance.model.rest.UuidRs;

/**
 * Client for the insurance service's attachment endpoints over MicroServiceTemplate. Every
 * operation comes in three forms: blocking with a timeout, a ClientRestResult wrapper, and a
 * private builder that returns the raw future.
 */
@Component
public class AttachmentsClient {

    /**
     * Message for a missing required argument. The first %s is the parameter name and the second
     * is the public method name.
     */
    private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";

    private String applicationName;

    /**
     * Used only for the 500 case. It embeds the HttpStatus text, for example "status code: [500
     * INTERNAL_SERVER_ERROR]".
     */
    private static final String STATUS_CODE_TEMPLATE = "status code: [%s]";

    private final MicroServiceTemplate microServiceTemplate;

    public AttachmentsClient(MicroServiceTemplate microServiceTemplate) {
        this.microServiceTemplate = microServiceTemplate;
        // Logical service name used by JmsUriBuilder to address every request. It also prefixes
        // each resource path.
        this.applicationName = "insurance-service";
    }
    /**
     * Удаление документа
     * 
     * @param attachId Идентификатор документа
     * @return Void
     */
    public Void deleteAttachment(String attachId, long timeout) throws RestClientException {
        // Blocks until the delete completes or the timeout runs out. The units and behaviour on
        // expiry are those of ClientRestResult.get.
        return deleteAttachment(attachId).get(timeout);
    }
    /**
     * Удаление документа
     * 
     * @param attachId Идентификатор документа
     * @return ClientRestResult<Void>
     */
    public ClientRestResult<Void> deleteAttachment(String attachId) throws RestClientException {
        // Null-argument checks run now, before the wrapper exists, so a missing attachId throws
        // synchronously rather than through the result.
        return new ClientRestResult<>(deleteAttachmentInternal(attachId), this::processStatusCodeErrors);
    }

    /**
     * Удаление документа
     * 
     * @param attachId Идентификатор документа
     * @return ListenableFuture<ResponseEntity<Void>>
     */
    private ListenableFuture<ResponseEntity<Void>> deleteAttachmentInternal(String attachId) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'attachId' is set
        if (attachId == null) {
            // Rejects null before any request is built. An empty string is not rejected here.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "attachId", "deleteAttachment"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/attachment/{attachId}"))
            .variable("attachId", attachId
                );
        // DELETE has no body, and the response is typed Void.
        requestEntity = RequestEntity.method(HttpMethod.DELETE, uriBuilder.build())
            .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() {});
    }

    /**
     * Получение файла
     * 
     * @param attachId Идентификатор документа
     * @return byte[]
     */
    public byte[] getAttachmentContent(String attachId, long timeout) throws RestClientException {
        // Waits up to timeout for the file bytes. Errors come through processStatusCodeErrors, so
        // an unknown id yields NotFoundException.
        return getAttachmentContent(attachId).get(timeout);
    }
    /**
     * Получение файла
     * 
     * @param attachId Идентификатор документа
     * @return ClientRestResult<byte[]>
     */
    public ClientRestResult<byte[]> getAttachmentContent(String attachId) throws RestClientException {
        return new ClientRestResult<>(getAttachmentContentInternal(attachId), this::processStatusCodeErrors);
    }

    /**
     * Получение файла
     * 
     * @param attachId Идентификатор документа
     * @return ListenableFuture<ResponseEntity<byte[]>>
     */
    private ListenableFuture<ResponseEntity<byte[]>> getAttachmentContentInternal(String attachId) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'attachId' is set
        if (attachId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "attachId", "getAttachmentContent"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/attachment/{attachId}"))
            .variable("attachId", attachId
                );
        // Same path as the delete call, told apart only by the HTTP method.
        requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
            .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<byte[]>() {});
    }

    /**
     * Получение информации о вложенных файлах
     * 
     * @param id id контракта
     * @return AttachedDocRs
     */
    public AttachedDocRs getAttachmentList(Long id, long timeout) throws RestClientException {
        // id is the contract id. Returns the list of attachments of a contract that already
        // exists.
        return getAttachmentList(id).get(timeout);
    }
    /**
     * Получение информации о вложенных файлах
     * 
     * @param id id контракта
     * @return ClientRestResult<AttachedDocRs>
     */
    public ClientRestResult<AttachedDocRs> getAttachmentList(Long id) throws RestClientException {
        return new ClientRestResult<>(getAttachmentListInternal(id), this::processStatusCodeErrors);
    }

    /**
     * Получение информации о вложенных файлах
     * 
     * @param id id контракта
     * @return ListenableFuture<ResponseEntity<AttachedDocRs>>
     */
    private ListenableFuture<ResponseEntity<AttachedDocRs>> getAttachmentListInternal(Long id) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'id' is set
        if (id == null) {
            // id is boxed Long so that null can be rejected with a readable message instead of a
            // NullPointerException.
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "getAttachmentList"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/{id}/attachment"))
            .variable("id", id
                );
        requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
            .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<AttachedDocRs>() {});
    }

    /**
     * Получение параметров вложения (заключения)
     * 
     * @param contractId id контракта
     * @param type тип заключения
     * @return Attachment
     */
    public Attachment getCheckExistenceAttachment(Long contractId, String type, long timeout) throws RestClientException {
        // Both contractId and type are required. Missing ones throw before anything is sent.
        return getCheckExistenceAttachment(contractId, type).get(timeout);
    }
    /**
     * Получение параметров вложения (заключения)
     * 
     * @param contractId id контракта
     * @param type тип заключения
     * @return ClientRestResult<Attachment>
     */
    public ClientRestResult<Attachment> getCheckExistenceAttachment(Long contractId, String type) throws RestClientException {
        return new ClientRestResult<>(getCheckExistenceAttachmentInternal(contractId, type), this::processStatusCodeErrors);
    }

    /**
     * Получение параметров вложения (заключения)
     * 
     * @param contractId id контракта
     * @param type тип заключения
     * @return ListenableFuture<ResponseEntity<Attachment>>
     */
    private ListenableFuture<ResponseEntity<Attachment>> getCheckExistenceAttachmentInternal(Long contractId, String type) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'contractId' is set
        if (contractId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "contractId", "getCheckExistenceAttachment"));
        }
        // verify the required parameter 'type' is set
        if (type == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "type", "getCheckExistenceAttachment"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/{contractId}/attachments/certification"))
            .variable("contractId", contractId
                );
        // type was already rejected when null above, so this guard always passes. The query
        // parameter is always sent.
        if (type != null)
            uriBuilder.param("type", type
                );
        requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
            .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Attachment>() {});
    }

    /**
     * Получение параметра вложения
     * 
     * @param uuid uuid заявки
     * @param type тип заключения
     * @return Attachment
     */
    public Attachment getCheckExistenceTempAttachment(String uuid, String type, long timeout) throws RestClientException {
        // Like getCheckExistenceAttachment, but keyed by the uuid of a contract still being
        // created.
        return getCheckExistenceTempAttachment(uuid, type).get(timeout);
    }
    /**
     * Получение параметра вложения
     * 
     * @param uuid uuid заявки
     * @param type тип заключения
     * @return ClientRestResult<Attachment>
     */
    public ClientRestResult<Attachment> getCheckExistenceTempAttachment(String uuid, String type) throws RestClientException {
        return new ClientRestResult<>(getCheckExistenceTempAttachmentInternal(uuid, type), this::processStatusCodeErrors);
    }

    /**
     * Получение параметра вложения
     * 
     * @param uuid uuid заявки
     * @param type тип заключения
     * @return ListenableFuture<ResponseEntity<Attachment>>
     */
    private ListenableFuture<ResponseEntity<Attachment>> getCheckExistenceTempAttachmentInternal(String uuid, String type) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'uuid' is set
        if (uuid == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "uuid", "getCheckExistenceTempAttachment"));
        }
        // verify the required parameter 'type' is set
        if (type == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "type", "getCheckExistenceTempAttachment"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/temp/{uuid}/attachments/certification"))
            .variable("uuid", uuid
                );
        // type is non-null here because of the check above, so "type" is always added as a query
        // parameter.
        if (type != null)
            uriBuilder.param("type", type
                );
        requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
            .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Attachment>() {});
    }

    /**
     * Получение информации о вложенных файлах к договору на этапе создания
     * 
     * @param uuid uuid заявки
     * @return AttachedDocRs
     */
    public AttachedDocRs getTempAttachmentList(String uuid, long timeout) throws RestClientException {
        // Lists attachments of a contract still being created, identified by its uuid instead of a
        // numeric id.
        return getTempAttachmentList(uuid).get(timeout);
    }
    /**
     * Получение информации о вложенных файлах к договору на этапе создания
     * 
     * @param uuid uuid заявки
     * @return ClientRestResult<AttachedDocRs>
     */
    public ClientRestResult<AttachedDocRs> getTempAttachmentList(String uuid) throws RestClientException {
        return new ClientRestResult<>(getTempAttachmentListInternal(uuid), this::processStatusCodeErrors);
    }

    /**
     * Получение информации о вложенных файлах к договору на этапе создания
     * 
     * @param uuid uuid заявки
     * @return ListenableFuture<ResponseEntity<AttachedDocRs>>
     */
    private ListenableFuture<ResponseEntity<AttachedDocRs>> getTempAttachmentListInternal(String uuid) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'uuid' is set
        if (uuid == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "uuid", "getTempAttachmentList"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/temp/{uuid}/attachment"))
            .variable("uuid", uuid
                );
        requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
            .build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<AttachedDocRs>() {});
    }

    /**
     * Загрузка вложенного файла
     * 
     * @param contractId id договора
     * @param documentType kind
     * @param content Вложение
     * @return String
     */
    public String uploadAttachment(Long contractId, Long documentType, Resource content, long timeout) throws RestClientException {
        // Blocking upload that returns the server's String response body.
        return uploadAttachment(contractId, documentType, content).get(timeout);
    }
    /**
     * Загрузка вложенного файла
     * 
     * @param contractId id договора
     * @param documentType kind
     * @param content Вложение
     * @return ClientRestResult<String>
     */
    public ClientRestResult<String> uploadAttachment(Long contractId, Long documentType, Resource content) throws RestClientException {
        return new ClientRestResult<>(uploadAttachmentInternal(contractId, documentType, content), this::processStatusCodeErrors);
    }

    /**
     * Загрузка вложенного файла
     * 
     * @param contractId id договора
     * @param documentType kind
     * @param content Вложение
     * @return ListenableFuture<ResponseEntity<String>>
     */
    private ListenableFuture<ResponseEntity<String>> uploadAttachmentInternal(Long contractId, Long documentType, Resource content) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'contractId' is set
        if (contractId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "contractId", "uploadAttachment"));
        }
        // verify the required parameter 'documentType' is set
        if (documentType == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "documentType", "uploadAttachment"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/{contractId}/attachment/{documentType}"))
            .variable("contractId", contractId
                )
            .variable("documentType", documentType
                );
        // LinkedMultiValueMap keeps insertion order and allows several values per key. Only one
        // "content" part is ever added.
        MultiValueMap<String, Object> multipartMap = new LinkedMultiValueMap<>();
        // A null content is left out of the multipart body rather than rejected. The request is
        // then sent with an empty multipart map under the part name "content".
        if (content != null)
            multipartMap.add("content", content);

        // RequestEntity is the raw type, so the map body is not checked against the response type.
        // MicroServiceTemplate must be able to encode a MultiValueMap as multipart.
        requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
            .body(multipartMap);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<String>() {});
    }

    /**
     * Загрузка вложения для нерезидента
     * 
     * @param contractId id договора
     * @param blockId идентификатор блока
     * @param content Вложение
     * @return String
     */
    public String uploadForeignResidentAttachment(Long contractId, String blockId, Resource content, long timeout) throws RestClientException {
        // Certification upload for a non-resident on an existing contract. blockId is required.
        return uploadForeignResidentAttachment(contractId, blockId, content).get(timeout);
    }
    /**
     * Загрузка вложения для нерезидента
     * 
     * @param contractId id договора
     * @param blockId идентификатор блока
     * @param content Вложение
     * @return ClientRestResult<String>
     */
    public ClientRestResult<String> uploadForeignResidentAttachment(Long contractId, String blockId, Resource content) throws RestClientException {
        return new ClientRestResult<>(uploadForeignResidentAttachmentInternal(contractId, blockId, content), this::processStatusCodeErrors);
    }

    /**
     * Загрузка вложения для нерезидента
     * 
     * @param contractId id договора
     * @param blockId идентификатор блока
     * @param content Вложение
     * @return ListenableFuture<ResponseEntity<String>>
     */
    private ListenableFuture<ResponseEntity<String>> uploadForeignResidentAttachmentInternal(Long contractId, String blockId, Resource content) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'contractId' is set
        if (contractId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "contractId", "uploadForeignResidentAttachment"));
        }
        // verify the required parameter 'blockId' is set
        if (blockId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "blockId", "uploadForeignResidentAttachment"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/{contractId}/attachment/certification"))
            .variable("contractId", contractId
                );
        // blockId is non-null at this point, so "blockId" is always sent as a query parameter, not
        // as a path segment.
        if (blockId != null)
            uriBuilder.param("blockId", blockId
                );
        MultiValueMap<String, Object> multipartMap = new LinkedMultiValueMap<>();
        // When content is null the POST still goes out with an empty multipart body. The server
        // decides whether that is an error.
        if (content != null)
            multipartMap.add("content", content);

        requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
            .body(multipartMap);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<String>() {});
    }

    /**
     * Загрузка вложения для нерезидента (этап создания договора)
     * 
     * @param uuid uuid заявки
     * @param blockId идентификатор блока
     * @param content Вложение
     * @return UuidRs
     */
    public UuidRs uploadForeignResidentTempAttachment(String uuid, String blockId, Resource content, long timeout) throws RestClientException {
        // Temp-stage variant. The server answers with a UuidRs instead of a plain String.
        return uploadForeignResidentTempAttachment(uuid, blockId, content).get(timeout);
    }
    /**
     * Загрузка вложения для нерезидента (этап создания договора)
     * 
     * @param uuid uuid заявки
     * @param blockId идентификатор блока
     * @param content Вложение
     * @return ClientRestResult<UuidRs>
     */
    public ClientRestResult<UuidRs> uploadForeignResidentTempAttachment(String uuid, String blockId, Resource content) throws RestClientException {
        return new ClientRestResult<>(uploadForeignResidentTempAttachmentInternal(uuid, blockId, content), this::processStatusCodeErrors);
    }

    /**
     * Загрузка вложения для нерезидента (этап создания договора)
     * 
     * @param uuid uuid заявки
     * @param blockId идентификатор блока
     * @param content Вложение
     * @return ListenableFuture<ResponseEntity<UuidRs>>
     */
    private ListenableFuture<ResponseEntity<UuidRs>> uploadForeignResidentTempAttachmentInternal(String uuid, String blockId, Resource content) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'uuid' is set
        if (uuid == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "uuid", "uploadForeignResidentTempAttachment"));
        }
        // verify the required parameter 'blockId' is set
        if (blockId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "blockId", "uploadForeignResidentTempAttachment"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/temp/{uuid}/attachment/certification"))
            .variable("uuid", uuid
                );
        // blockId was checked above, so the "blockId" query parameter is always present.
        if (blockId != null)
            uriBuilder.param("blockId", blockId
                );
        MultiValueMap<String, Object> multipartMap = new LinkedMultiValueMap<>();
        // The multipart part is named "content". A null resource gives an empty body instead of a
        // client-side error.
        if (content != null)
            multipartMap.add("content", content);

        requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
            .body(multipartMap);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<UuidRs>() {});
    }

    /**
     * Загрузка вложения на этапе создания договора
     * 
     * @param uuid uuid заявки
     * @param documentType kind
     * @param content content
     * @return UuidRs
     */
    public UuidRs uploadTempAttachment(String uuid, Long documentType, Resource content, long timeout) throws RestClientException {
        // Upload during contract creation, keyed by uuid and documentType. Returns UuidRs.
        return uploadTempAttachment(uuid, documentType, content).get(timeout);
    }
    /**
     * Загрузка вложения на этапе создания договора
     * 
     * @param uuid uuid заявки
     * @param documentType kind
     * @param content content
     * @return ClientRestResult<UuidRs>
     */
    public ClientRestResult<UuidRs> uploadTempAttachment(String uuid, Long documentType, Resource content) throws RestClientException {
        return new ClientRestResult<>(uploadTempAttachmentInternal(uuid, documentType, content), this::processStatusCodeErrors);
    }

    /**
     * Загрузка вложения на этапе создания договора
     * 
     * @param uuid uuid заявки
     * @param documentType kind
     * @param content content
     * @return ListenableFuture<ResponseEntity<UuidRs>>
     */
    private ListenableFuture<ResponseEntity<UuidRs>> uploadTempAttachmentInternal(String uuid, Long documentType, Resource content) throws RestClientException {
        RequestEntity requestEntity;
        // verify the required parameter 'uuid' is set
        if (uuid == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "uuid", "uploadTempAttachment"));
        }
        // verify the required parameter 'documentType' is set
        if (documentType == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "documentType", "uploadTempAttachment"));
        }
        // create path and map variables
        final MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName).path(cutComments("/insurance-service/v2/contract/temp/{uuid}/attachment/{documentType}"))
            .variable("uuid", uuid
                )
            .variable("documentType", documentType
                );
        MultiValueMap<String, Object> multipartMap = new LinkedMultiValueMap<>();
        // Content is optional here, unlike uuid and documentType. Null yields an empty multipart
        // body.
        if (content != null)
            multipartMap.add("content", content);

        requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
            .body(multipartMap);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<UuidRs>() {});
    }

    /**
     * Keeps only the part of the path before the first '#', so "/a/b#note" becomes "/a/b". A path
     * without '#' is returned unchanged. The limit of 2 stops the split after the first '#'.
     */
    private String cutComments(String resourcePath) {
        return resourcePath.split("#", 2)[0];
    }
    /**
     * Adds page, size and sort query parameters when a Pageable is given. A null pageable adds
     * nothing. None of the endpoints in this class call it.
     */
    private void addPageableParams(MicroServiceURIBuilder uriBuilder, Pageable pageable) {
        if (pageable != null) {
            uriBuilder.param("page", pageable.getPageNumber());
            uriBuilder.param("size", pageable.getPageSize());
            Sort sort = pageable.getSort();
            // Sort is only checked for null. An unsorted Sort still enters this block, so any
            // change here must keep the empty case in mind.
            if (sort != null) {
                List<String> sortListParams = new ArrayList<>();
                sort.forEach(s->sortListParams.add(s.getProperty()));
                // Takes the direction of the first sort property only and appends it as the last
                // element, so "name,date" sorted ascending becomes "sort=name,date,ASC". Every
                // property is sent with that one direction. An empty Sort throws
                // IndexOutOfBoundsException on get(0), and an unsorted Pageable would reach this
                // line with an empty list.
                sortListParams.add(sort.getOrderFor(sortListParams.get(0)).getDirection().name());
                uriBuilder.param("sort", String.join(",", sortListParams));
            }
        }
    }
    /**
     * Turns a failed call into the client's exception types. A 500 becomes a RestClientException
     * carrying only the status text, 409 becomes EntityExistsException, and 404 becomes
     * NotFoundException. Every other status, or a failure with no status, becomes a
     * RestClientException built from the original exception's text. The method never returns
     * normally.
     */
    private void processStatusCodeErrors(Exception e) throws RestClientException {
        HttpStatus statusCode = RestUtils.getStatusCode(e);
        if (statusCode != null) {
            // Statuses not listed here fall out of the switch to the generic exception below, so
            // adding a case changes the exception type callers see for that status.
            switch (statusCode) {
                case INTERNAL_SERVER_ERROR: throw new RestClientException(String.format(STATUS_CODE_TEMPLATE, HttpStatus.INTERNAL_SERVER_ERROR.toString()));
                case CONFLICT: throw new EntityExistsException();
                case NOT_FOUND: throw new NotFoundException();
            }
        }
        // Also reached for the statuses handled above only if the switch does not throw, which it
        // always does for those three.
        throw new RestClientException(e.toString());
    }

}

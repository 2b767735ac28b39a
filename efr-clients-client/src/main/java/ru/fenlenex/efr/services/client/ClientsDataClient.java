/*
 * Wraps calls to the "clients-data-service" sent through MicroServiceTemplate and returns typed
 * results for client lookup, cross-reference lookup, client search and saving short client data.
 * Each operation has three layers: a private *Internal method checks required arguments, builds
 * the URI with JmsUriBuilder and starts an asynchronous exchange; a public method wraps that
 * future in ClientRestResult with processStatusCodeErrors as its error handler; and a blocking
 * overload calls get(timeout) on that result. processStatusCodeErrors turns the failed call's
 * status code into RestClientException, EntityExistsException or NotFoundException. The only
 * instance state is the service name and the injected template, both set in the constructor and
 * not reassigned here.
 */
package ru.fenlenex.efr.services.client;

import java.time.LocalDate;
import java.util.ArrayList;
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

import ru.fenlenex.efr.clients.model.Client;
import ru.fenlenex.efr.clients.model.ClientXref;
import ru.fenlenex.efr.clients.model.ListClientsResponse;
import ru.fenlenex.efr.clients.model.ShortClientData;
import ru.fenlenex.efr.common.utilities.rest.EntityExistsException;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.client.ClientRestResult;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.common.utilities.rest.client.RestUtils;
import ru.fenlenex.efr.common.utilities.rest.converters.DateParser;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;

@Component
public class ClientsDataClient {

    /**
     * Format template: the first %s receives the missing parameter's name and the second the
     * public operation's name, e.g. ("clientId", "getClient").
     */
    private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";

    /**
     * Target service name passed to every JmsUriBuilder.service call; set once in the constructor.
     */
    private String applicationName;

    /**
     * Used only for the INTERNAL_SERVER_ERROR branch, producing a message that contains the status
     * text.
     */
    private static final String STATUS_CODE_TEMPLATE = "status code: [%s]";

    /**
     * Each *Internal method returns this template's exchange future unchanged, so all transport
     * behaviour lives here.
     */
    private final MicroServiceTemplate microServiceTemplate;

    public ClientsDataClient(MicroServiceTemplate microServiceTemplate) {
        this.microServiceTemplate = microServiceTemplate;
        this.applicationName = "clients-data-service";
    }

    /**
     * Blocking form: waits up to timeout via ClientRestResult.get, in the unit that method uses,
     * and failures pass through processStatusCodeErrors.
     */
    public Client getClient(String systemId, String clientId, long timeout) throws RestClientException {
        return getClient(systemId, clientId)
                .get(timeout);
    }

    /**
     * getClientInternal runs right away, so a null id throws RestClientException here, before any
     * request is sent, not later from the returned result.
     */
    public ClientRestResult<Client> getClient(String systemId, String clientId) throws RestClientException {
        return new ClientRestResult<>(getClientInternal(systemId, clientId),
                this::processStatusCodeErrors);
    }

    /**
     * Resolves to GET /clients/{clientId}/sys/{systemId}, with both ids filled in as path
     * variables.
     */
    private ListenableFuture<ResponseEntity<Client>> getClientInternal(String systemId, String clientId)
            throws RestClientException {

        if (systemId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "systemId", "getClient"));
        }
        if (clientId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "getClient"));
        }

        // create path and map variables
        final MicroServiceURIBuilder uriBuilder =
                JmsUriBuilder.service(applicationName)
                        .path(cutComments("/clients/{clientId}/sys/{systemId}"))
                        .variable("systemId", systemId)
                        .variable("clientId", clientId);

        // GET with no body; the response type is chosen only by the ParameterizedTypeReference
        // below.
        final RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Client>() {});
    }

    /**
     * Blocking form of getClientXrefs, waiting up to timeout for the list.
     */
    public List<ClientXref> getClientXrefs(String systemId, String clientId, long timeout) throws RestClientException {
        return getClientXrefs(systemId, clientId)
                .get(timeout);
    }

    /**
     * Null ids fail here, before the async result exists, as in getClient.
     */
    public ClientRestResult<List<ClientXref>> getClientXrefs(String systemId, String clientId) throws RestClientException {
        return new ClientRestResult<>(getClientXrefsInternal(systemId, clientId),
                this::processStatusCodeErrors);
    }

    /**
     * Same path as getClient with a trailing /xrefs segment.
     */
    private ListenableFuture<ResponseEntity<List<ClientXref>>> getClientXrefsInternal(String systemId, String clientId)
            throws RestClientException {

        if (systemId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "systemId", "getClientXrefs"));
        }
        if (clientId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "getClientXrefs"));
        }

        // create path and map variables
        final MicroServiceURIBuilder uriBuilder =
                JmsUriBuilder.service(applicationName)
                        .path(cutComments("/clients/{clientId}/sys/{systemId}/xrefs"))
                        .variable("systemId", systemId)
                        .variable("clientId", clientId);

        final RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();

        // The anonymous ParameterizedTypeReference subclass keeps the List<ClientXref> element
        // type at runtime, so the body is read as ClientXref objects and not as generic maps.
        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<List<ClientXref>>() {});
    }

    /**
     * Blocking form that waits up to timeout for the cross-references of one system type.
     */
    public List<ClientXref> getClientXrefsBySystemType(String systemId, String clientId, String systemType, long timeout) throws RestClientException {
        return getClientXrefsBySystemType(systemId, clientId, systemType)
                .get(timeout);
    }

    /**
     * All three arguments are checked eagerly, so a null one throws before any request is made.
     */
    public ClientRestResult<List<ClientXref>> getClientXrefsBySystemType(String systemId, String clientId, String systemType) throws RestClientException {
        return new ClientRestResult<>(getClientXrefsBySystemTypeInternal(systemId, clientId, systemType),
                this::processStatusCodeErrors);
    }

    /**
     * systemType is required and becomes the last path segment after /xrefs.
     */
    private ListenableFuture<ResponseEntity<List<ClientXref>>> getClientXrefsBySystemTypeInternal(String systemId, String clientId, String systemType)
            throws RestClientException {

        if (systemId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "systemId", "getClientXrefsBySystemType"));
        }
        if (clientId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "getClientXrefsBySystemType"));
        }
        if (systemType == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "systemType", "getClientXrefsBySystemType"));
        }

        // create path and map variables
        final MicroServiceURIBuilder uriBuilder =
                JmsUriBuilder.service(applicationName)
                        .path(cutComments("/clients/{clientId}/sys/{systemId}/xrefs/{systemType}"))
                        .variable("systemId", systemId)
                        .variable("clientId", clientId)
                        .variable("systemType", systemType);

        final RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<List<ClientXref>>() {});
    }

    /**
     * Blocking search; any filter except systemId may be null and is then left out of the query.
     */
    public ListClientsResponse listClients(String systemId, String surName, String firstName, String middleName, LocalDate birthDate, String docType, String docSeries, String docNumber, String phoneNumber, String email, long timeout) throws RestClientException {
        return listClients(systemId, surName, firstName, middleName, birthDate, docType, docSeries, docNumber, phoneNumber, email)
                .get(timeout);
    }

    /**
     * Only a null systemId can fail here; the other criteria are optional.
     */
    public ClientRestResult<ListClientsResponse> listClients(String systemId, String surName, String firstName, String middleName, LocalDate birthDate, String docType, String docSeries, String docNumber, String phoneNumber, String email) throws RestClientException {
        return new ClientRestResult<>(listClientsInternal(systemId, surName, firstName, middleName, birthDate, docType, docSeries, docNumber, phoneNumber, email),
                this::processStatusCodeErrors);
    }

    /**
     * Only systemId is required; the other arguments are optional filters sent as query parameters
     * on GET /clients.
     */
    private ListenableFuture<ResponseEntity<ListClientsResponse>> listClientsInternal(String systemId, String surName, String firstName, String middleName, LocalDate birthDate, String docType, String docSeries, String docNumber, String phoneNumber, String email)
            throws RestClientException {

        if (systemId == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "systemId", "listClients"));
        }

        // create path and map variables
        final MicroServiceURIBuilder uriBuilder =
                JmsUriBuilder.service(applicationName)
                        .path(cutComments("/clients"));

        // Each non-null filter becomes one query parameter; a null filter is omitted rather than
        // sent as an empty value.
        if (systemId != null) {
            uriBuilder.param("systemId", systemId);
        }
        if (surName != null) {
            uriBuilder.param("surName", surName);
        }
        if (firstName != null) {
            uriBuilder.param("firstName", firstName);
        }
        if (middleName != null) {
            uriBuilder.param("middleName", middleName);
        }
        if (birthDate != null) {
            // The date is turned into a string by DateParser.format before it is sent as a query
            // parameter.
            uriBuilder.param("birthDate", DateParser.format(birthDate));
        }
        if (docType != null) {
            uriBuilder.param("docType", docType);
        }
        if (docSeries != null) {
            uriBuilder.param("docSeries", docSeries);
        }
        if (docNumber != null) {
            uriBuilder.param("docNumber", docNumber);
        }
        if (phoneNumber != null) {
            uriBuilder.param("phoneNumber", phoneNumber);
        }
        if (email != null) {
            uriBuilder.param("email", email);
        }

        final RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build()).build();

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ListClientsResponse>() {});
    }

    /**
     * Blocking form: returns the Long from the service's response body, waiting up to timeout.
     */
    public Long saveClientDataWithRequiredFields(ShortClientData shortClientData, long timeout) throws RestClientException {
        return saveClientDataWithRequiredFields(shortClientData)
                .get(timeout);
    }

    /**
     * A null shortClientData throws here, before the request is built.
     */
    public ClientRestResult<Long> saveClientDataWithRequiredFields(ShortClientData shortClientData) throws RestClientException {
        return new ClientRestResult<>(saveClientDataWithRequiredFieldsInternal(shortClientData),
                this::processStatusCodeErrors);
    }

    /**
     * Sends POST /clients/saveShortClientData and expects a Long in the response.
     */
    private ListenableFuture<ResponseEntity<Long>> saveClientDataWithRequiredFieldsInternal(ShortClientData shortClientData)
            throws RestClientException {

        if (shortClientData == null) {
            throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "shortClientData", "saveClientDataWithRequiredFields"));
        }

        // create path and map variables
        final MicroServiceURIBuilder uriBuilder =
                JmsUriBuilder.service(applicationName)
                        .path(cutComments("/clients/saveShortClientData"));

        // Unlike the lookups, this request carries shortClientData as its body; serialising it is
        // left to the template.
        final RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build()).body(shortClientData);

        return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Long>() {});
    }

    /**
     * Keeps only the text before the first '#': split with limit 2 turns "/clients#x#y" into
     * ["/clients", "x#y"], and element 0 is "/clients"; a path with no '#' is returned unchanged.
     */
    private String cutComments(String path) {
        return path.split("#", 2)[0];
    }

    /**
     * Adds page and size, then a single "sort" parameter that lists every order's property
     * followed by one direction. Sorting by name ASC then date DESC gives "name,date,ASC".
     */
    private void addPageableParams(MicroServiceURIBuilder builder, Pageable pageable) {
        if (pageable != null) {
            builder.param("page", pageable.getPageNumber());
            builder.param("size", pageable.getPageSize());
            final Sort sort = pageable.getSort();
            if (sort != null) {
                final List<String> sortParams = new ArrayList<>();
                for (Sort.Order next : sort) {
                    sortParams.add(next.getProperty());
                }
                // Only the direction of the first listed property is appended, so later orders'
                // directions are not sent.
                sortParams.add(sort.getOrderFor(sortParams.get(0)).getDirection().name());
                builder.param("sort", String.join(",", sortParams));
            }
        }
    }

    /**
     * Never returns normally: every path ends in an exception. A status of 500 gives
     * RestClientException with the status text, 409 gives EntityExistsException, and 404 gives
     * NotFoundException.
     */
    private void processStatusCodeErrors(Exception e) throws RestClientException {
        // RestUtils extracts the HTTP status from the failure; null means none could be found.
        final HttpStatus statusCode = RestUtils.getStatusCode(e);
        if (statusCode != null) {
            switch (statusCode) {
                case INTERNAL_SERVER_ERROR :
                    throw new RestClientException(String.format(STATUS_CODE_TEMPLATE, HttpStatus.INTERNAL_SERVER_ERROR.toString()));
                case CONFLICT :
                    throw new EntityExistsException();
                case NOT_FOUND :
                    throw new NotFoundException();
                default:
                    // Any other status leaves the switch and falls through to the generic
                    // exception below.
                    break;
            }
        }
        // Reached when there is no status code or the status is not one of the three handled
        // cases; the message is the original exception's toString().
        throw new RestClientException(e.toString());
    }
}

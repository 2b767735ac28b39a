/*
 * Sends create, read, list, search, update and delete requests for program settings to the
 * "insurance-service" through the injected MicroServiceTemplate, building each address with
 * JmsUriBuilder. Each operation has three layers. A private Internal method checks required
 * arguments and starts the exchange, returning a ListenableFuture. A public method wraps that
 * future in a ClientRestResult together with processStatusCodeErrors. A public overload that takes
 * a timeout calls get(timeout) on that result. The only state shared between calls is the fixed
 * service name and the template.
 */
package ru.fenlenex.efr.services.insurance;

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

import ru.fenlenex.efr.common.utilities.rest.EntityExistsException;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.RestPageImpl;
import ru.fenlenex.efr.common.utilities.rest.client.ClientRestResult;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.common.utilities.rest.client.RestUtils;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.services.insurance.model.rest.CreateProgramSettingRs;
import ru.fenlenex.efr.services.insurance.model.rest.FindProgramSettingRq;
import ru.fenlenex.efr.services.insurance.model.rest.FindProgramSettingRs;
import ru.fenlenex.efr.services.insurance.model.rest.ProgramSettingData;
import ru.fenlenex.efr.services.insurance.model.rest.ProgramSettingDataForList;

@Component
public class ProgramSettingClient {
	/**
	 * Filled first with the missing parameter's name and then with the public operation's name,
	 * e.g. "id" and "deleteProgramSetting".
	 */
	private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";
	/**
	 * Set only in the constructor, and every request built here is addressed to this service name.
	 */
	private String applicationName;
	/**
	 * Used only for the 500 case in processStatusCodeErrors, where it wraps the HttpStatus text.
	 */
	private static final String STATUS_CODE_TEMPLATE = "status code: [%s]";

	private final MicroServiceTemplate microServiceTemplate;

	/**
	 * The template performs every exchange. No request is sent until a public operation is called.
	 */
	public ProgramSettingClient(MicroServiceTemplate microServiceTemplate) {
		this.microServiceTemplate = microServiceTemplate;
		applicationName = "insurance-service";

	}

	/**
	 * Same request as the single-argument overload, but the created result is taken with
	 * get(timeout) instead of returning the ClientRestResult wrapper.
	 */
	public CreateProgramSettingRs createProgramSetting(ProgramSettingData createProgramSettingRq, long timeout)
		throws RestClientException {
		return createProgramSetting(createProgramSettingRq).get(timeout);
	}


	/**
	 * processStatusCodeErrors is passed along with the future, so status codes from this call are
	 * mapped to EntityExistsException, NotFoundException or RestClientException.
	 */
	public ClientRestResult<CreateProgramSettingRs> createProgramSetting(ProgramSettingData createProgramSettingRq) throws RestClientException
		{
				return new ClientRestResult<>(
				this.createProgramSettingInternal(createProgramSettingRq),
				this::processStatusCodeErrors
		);
	}

	private ListenableFuture<ResponseEntity<CreateProgramSettingRs>> createProgramSettingInternal(ProgramSettingData createProgramSettingRq)
			throws RestClientException {
		// The check runs before ClientRestResult is constructed, so a null body makes the public
		// call itself throw and nothing is sent.
		if (createProgramSettingRq == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "createProgramSettingRq", "createProgramSetting"));
		} else {
			MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
					.path(cutComments("/insurance-service/v1/dict/program-settings"));

			// POST to the collection path creates a setting; the raw RequestEntity carries the
			// data object as its body.
			RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
					.body(createProgramSettingRq);
			return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<CreateProgramSettingRs>() {
			});
		}
	}


	/**
	 * The result type is Void, so a successful call yields no content and failures surface as the
	 * mapped exceptions.
	 */
	public Void deleteProgramSetting(Long id , long timeout) throws RestClientException
		{
				return deleteProgramSetting(id).get(timeout);
	}


	public ClientRestResult<Void> deleteProgramSetting(Long id) throws RestClientException
		{
				return new ClientRestResult<>(
				this.deleteProgramSettingInternal(id),
				this::processStatusCodeErrors
		);
	}

	private ListenableFuture<ResponseEntity<Void>> deleteProgramSettingInternal(Long id)
			throws RestClientException {
		// A null id would leave the {id} placeholder unresolved, so it is rejected before the URI
		// is built.
		if (id == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "deleteProgramSetting"));
		} else {
			MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
					.path(cutComments("/insurance-service/v1/dict/program-settings/{id}"))
					.variable("id", id);

			// DELETE carries no body, so the entity is finished with build() rather than body().
			RequestEntity requestEntity = RequestEntity.method(HttpMethod.DELETE, uriBuilder.build())
					.build();
			return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() {
			});
		}
	}


	public FindProgramSettingRs findProgramSetting(FindProgramSettingRq findProgramSettingRq, long timeout)
		throws RestClientException {
		return findProgramSetting(findProgramSettingRq).get(timeout);
	}


	/**
	 * Search criteria travel in a request body, which is why this lookup is a POST to a separate
	 * "find" path, not a GET.
	 */
	public ClientRestResult<FindProgramSettingRs> findProgramSetting(FindProgramSettingRq findProgramSettingRq) throws RestClientException
		{
				return new ClientRestResult<>(
				this.findProgramSettingInternal(findProgramSettingRq),
				this::processStatusCodeErrors
		);
	}

	private ListenableFuture<ResponseEntity<FindProgramSettingRs>> findProgramSettingInternal(FindProgramSettingRq findProgramSettingRq)
			throws RestClientException {
		if (findProgramSettingRq == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "findProgramSettingRq", "findProgramSetting"));
		} else {
			MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
					.path(cutComments("/insurance-service/v1/dict/find/program-settings"));

			RequestEntity requestEntity = RequestEntity.method(HttpMethod.POST, uriBuilder.build())
					.body(findProgramSettingRq);
			return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<FindProgramSettingRs>() {
			});
		}
	}


	public ProgramSettingData getProgramSettingById(Long id, long timeout) throws RestClientException
	{
				return getProgramSettingById(id).get(timeout);
	}


	public ClientRestResult<ProgramSettingData> getProgramSettingById(Long id) throws RestClientException
		{
				return new ClientRestResult<>(
				this.getProgramSettingByIdInternal(id),
				this::processStatusCodeErrors
		);
	}

	private ListenableFuture<ResponseEntity<ProgramSettingData>> getProgramSettingByIdInternal(Long id)
			throws RestClientException {
		// Same guard as delete and update, so all id-based calls fail fast on a null id.
		if (id == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "getProgramSettingById"));
		} else {
			MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
					.path(cutComments("/insurance-service/v1/dict/program-settings/{id}"))
					.variable("id", id);

			// GET on the same {id} path that delete and update use; only the HTTP method differs.
			RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
					.build();
			return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ProgramSettingData>() {
			});
		}
	}


	public RestPageImpl<ProgramSettingDataForList> getProgramSettingList(Pageable pageable,long timeout) throws RestClientException
		{
				return getProgramSettingList(pageable).get(timeout);
	}


	public ClientRestResult<RestPageImpl<ProgramSettingDataForList>> getProgramSettingList(Pageable pageable)
			throws RestClientException {
		return new ClientRestResult<>(this.getProgramSettingListInternal(pageable),
				this::processStatusCodeErrors);
	}

	/**
	 * Unlike the other operations, there is no null check; a null pageable just omits the paging
	 * parameters.
	 */
	private ListenableFuture<ResponseEntity<RestPageImpl<ProgramSettingDataForList>>> getProgramSettingListInternal(Pageable pageable)
			throws RestClientException {
		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v1/dict/program-settings"));

		// Paging parameters must be added before uriBuilder.build() below, or they would be
		// missing from the request URI.
		addPageableParams(uriBuilder, pageable);


		// This GET shares its path with the create POST; the method alone tells the service to
		// list rather than create.
		RequestEntity requestEntity = RequestEntity.method(HttpMethod.GET, uriBuilder.build())
				.build();
		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<RestPageImpl<ProgramSettingDataForList>>() {
		});
	}


	public Void updateProgramSetting(Long id, ProgramSettingData updateProgramRequest , long timeout) throws RestClientException
		{
				return updateProgramSetting(id, updateProgramRequest).get(timeout);
	}


	public ClientRestResult<Void> updateProgramSetting(Long id, ProgramSettingData updateProgramRequest) throws RestClientException
		{
				return new ClientRestResult<>(
				this.updateProgramSettingInternal(id, updateProgramRequest),
				this::processStatusCodeErrors
		);
	}

	private ListenableFuture<ResponseEntity<Void>> updateProgramSettingInternal(Long id, ProgramSettingData updateProgramRequest)
			throws RestClientException {
		// id is checked before the body, so when both are null the reported parameter is "id".
		if (id == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "id", "updateProgramSetting"));
		} else if (updateProgramRequest == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateProgramRequest", "updateProgramSetting"));
		} else {
			MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
					.path(cutComments("/insurance-service/v1/dict/program-settings/{id}"))
					.variable("id", id);

			// PUT sends the full data object to the {id} path as the replacement for that setting.
			RequestEntity requestEntity = RequestEntity.method(HttpMethod.PUT, uriBuilder.build())
					.body(updateProgramRequest);
			return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() {
			});
		}
	}


	// Drops everything after the first '#' in the path
	private String cutComments(String path) {
		// With limit 2, "a/b#c#d" splits into "a/b" and "c#d", and "a/b" is returned; a path
		// without '#' comes back whole, as all the literal paths here do.
		return path.split("#", 2)[0];
	}

	private void addPageableParams(MicroServiceURIBuilder builder, Pageable pageable) {
		if (pageable != null) {
			// Page number and size are copied as Pageable reports them, so Spring's zero-based
			// page index is sent unchanged.
			builder.param("page", pageable.getPageNumber());
			builder.param("size", pageable.getPageSize());
			Sort sort = pageable.getSort();
			if (sort != null) {
				// Sort is sent as "prop1,prop2,...,DIRECTION" using the first order's direction
				List<String> sortParams = new ArrayList<>();
				// For orders name ASC then id DESC, this loop collects "name" and "id", and the
				// join below gives "name,id,ASC"; the DESC on id is lost.
				for (Sort.Order next : sort) {
					sortParams.add(next.getProperty());
				}
				// An unsorted Sort iterates to nothing, so no "sort" parameter is sent, and the
				// get(0) below is only reached when a property exists.
				if (!sortParams.isEmpty()) {
					// getOrderFor looks up the first collected property, so its direction is the
					// one appended.
					sortParams.add(sort.getOrderFor(sortParams.get(0)).getDirection().name());
					builder.param("sort", String.join(",", sortParams));
				}
			}
		}
	}

	/**
	 * Every path ends in a throw, so this handler never returns normally. RestUtils.getStatusCode
	 * extracts the HTTP status from the failure, or null when there is none.
	 */
	private void processStatusCodeErrors(Exception e) throws RestClientException {
		HttpStatus statusCode = RestUtils.getStatusCode(e);
		if (statusCode != null) {
			switch (statusCode) {
				case INTERNAL_SERVER_ERROR: {
					// A 500 is reduced to a status-code message, and the original exception's text
					// is not included.
					throw new RestClientException(String.format(STATUS_CODE_TEMPLATE, HttpStatus.INTERNAL_SERVER_ERROR.toString()));
				}
				case CONFLICT: {
					// 409 Conflict is surfaced as EntityExistsException, e.g. when a create
					// collides with an existing setting.
					throw new EntityExistsException();
				}
				case NOT_FOUND: {
					throw new NotFoundException();
				}
				// Any other status leaves the switch and falls through to the generic exception
				// below.
				default:
					break;
			}}
		// Reached for unmapped statuses and for failures with no status, keeping the original
		// exception's text in the message.
		throw new RestClientException(e.toString());
	}
}

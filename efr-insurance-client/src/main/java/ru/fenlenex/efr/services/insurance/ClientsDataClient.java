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
import ru.fenlenex.efr.common.utilities.rest.client.ClientRestResult;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.common.utilities.rest.client.RestUtils;
import ru.fenlenex.efr.common.utilities.rest.converters.DateParser;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;
import ru.fenlenex.efr.services.insurance.model.rest.CheckClientRq;
import ru.fenlenex.efr.services.insurance.model.rest.Client;
import ru.fenlenex.efr.services.insurance.model.rest.ClientInspectionResults;
import ru.fenlenex.efr.services.insurance.model.rest.ListClientsResponse;
import ru.fenlenex.efr.services.insurance.model.rest.ShortClientData;

@Component
public class ClientsDataClient {

	private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";

	private String applicationName;

	private static final String STATUS_CODE_TEMPLATE = "status code: [%s]";

	private final MicroServiceTemplate microServiceTemplate;

	/**
	 * All requests are routed to the service named by applicationName, which is fixed here.
	 */
	public ClientsDataClient(MicroServiceTemplate microServiceTemplate) { 
		this.microServiceTemplate = microServiceTemplate;
		this.applicationName = "insurance-service";
	}

	/**
	 * Проверяет всех клиентов, в соответствии с переданным списком.
	 * @param dictName - наименование списка стоп-фактора, обязательный
	 * @param updateId - идентификатор списка стоп-фактора, обязательный
	 */
	@SuppressWarnings({"unchecked"})
	public Void checkAllClients(String dictName, String updateId, long timeout) throws RestClientException {
		// Blocking variant: it waits up to the given timeout for the asynchronous result built by
		// the overload below.
		return checkAllClients(dictName, updateId).get(timeout);
	}

	/**
	 * Проверяет всех клиентов, в соответствии с переданным списком.
	 * @param dictName - наименование списка стоп-фактора, обязательный
	 * @param updateId - идентификатор списка стоп-фактора, обязательный
	 */
	@SuppressWarnings({"unchecked"})
	public ClientRestResult<Void> checkAllClients(String dictName, String updateId) throws RestClientException {
		// Wraps the pending response together with the status-to-exception mapping. Errors surface
		// through processStatusCodeErrors when the result is read.
		return new ClientRestResult<>(checkAllClientsInternal(dictName, updateId), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<Void>> checkAllClientsInternal(String dictName, String updateId) throws RestClientException {

		// Required params are checked before any request is built, so a missing value throws at
		// once instead of reaching the service.
		if(dictName == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "dictName", "checkAllClients"));
		}
		if(updateId == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateId", "checkAllClients"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/check/{updateId}"))
				.variable("updateId", updateId)
		;
		
		// dictName was already checked for null above, so this branch always adds the param.
		if(dictName != null) {
			uriBuilder.param("dictName", dictName);
		} 

		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
	}
	/**
	 * Поиск клиента
	 * @param surName - фамилия, не обязательный
	 * @param firstName - имя, не обязательный
	 * @param middleName - отчество, не обязательный
	 * @param birthDate - дата рождения, не обязательный
	 * @param phoneNumber - телефон, не обязательный
	 */
	public ListClientsResponse clientsSearch(String surName, String firstName, String middleName, LocalDate birthDate, String phoneNumber, long timeout) throws RestClientException {
		return clientsSearch(surName, firstName, middleName, birthDate, phoneNumber).get(timeout);
	}

	/**
	 * Поиск клиента
	 * @param surName - фамилия, не обязательный
	 * @param firstName - имя, не обязательный
	 * @param middleName - отчество, не обязательный
	 * @param birthDate - дата рождения, не обязательный
	 * @param phoneNumber - телефон, не обязательный
	 */
	public ClientRestResult<ListClientsResponse> clientsSearch(String surName, String firstName, String middleName, LocalDate birthDate, String phoneNumber) throws RestClientException {
		return new ClientRestResult<>(clientsSearchInternal(surName, firstName, middleName, birthDate, phoneNumber), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<ListClientsResponse>> clientsSearchInternal(String surName, String firstName, String middleName, LocalDate birthDate, String phoneNumber) throws RestClientException {


		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/search"))
		;
		
		// Only non-null criteria become query params, so leaving a value null means that criterion
		// is not sent at all.
		if(surName != null) {
			uriBuilder.param("surName", surName);
		} 
		if(firstName != null) {
			uriBuilder.param("firstName", firstName);
		} 
		if(middleName != null) {
			uriBuilder.param("middleName", middleName);
		} 
		if(birthDate != null) {
			uriBuilder.param("birthDate", DateParser.format(birthDate));
		} 
		if(phoneNumber != null) {
			uriBuilder.param("phoneNumber", phoneNumber);
		} 

		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ListClientsResponse>() { });
	}
	/**
	 * Просмотр информации о клиенте
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public Client getClient(String clientId, long timeout) throws RestClientException {
		return getClient(clientId).get(timeout);
	}

	/**
	 * Просмотр информации о клиенте
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public ClientRestResult<Client> getClient(String clientId) throws RestClientException {
		return new ClientRestResult<>(getClientInternal(clientId), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<Client>> getClientInternal(String clientId) throws RestClientException {

		if(clientId == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "getClient"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/{clientId}"))
				.variable("clientId", clientId)
		;
		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Client>() { });
	}
	/**
	 * Возвращет информацию о текущем пользователе(его клиенте), исходя из его логина.
	 */
	public Client getConsumer( long timeout) throws RestClientException {
		return getConsumer().get(timeout);
	}

	/**
	 * Возвращет информацию о текущем пользователе(его клиенте), исходя из его логина.
	 */
	public ClientRestResult<Client> getConsumer() throws RestClientException {
		return new ClientRestResult<>(getConsumerInternal(), this::processStatusCodeErrors);
	}

	/**
	 * No parameters are sent; the service decides which client to return.
	 */
	private ListenableFuture<ResponseEntity<Client>> getConsumerInternal() throws RestClientException {


		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/consumer"))
		;
		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Client>() { });
	}
	/**
	 * Получить результаты проверок по клиенту
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public ClientInspectionResults getInspectionResults(String clientId, long timeout) throws RestClientException {
		return getInspectionResults(clientId).get(timeout);
	}

	/**
	 * Получить результаты проверок по клиенту
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public ClientRestResult<ClientInspectionResults> getInspectionResults(String clientId) throws RestClientException {
		return new ClientRestResult<>(getInspectionResultsInternal(clientId), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<ClientInspectionResults>> getInspectionResultsInternal(String clientId) throws RestClientException {

		if(clientId == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "getInspectionResults"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/{clientId}/inspectionResults"))
				.variable("clientId", clientId)
		;
		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ClientInspectionResults>() { });
	}
	/**
	 * Поиск клиента
	 * @param surName - фамилия, не обязательный
	 * @param firstName - имя, не обязательный
	 * @param middleName - отчество, не обязательный
	 * @param birthDate - дата рождения, не обязательный
	 * @param docType - тип документа, не обязательный
	 * @param docSeries - серия документа, не обязательный
	 * @param docNumber - номер документа, не обязательный
	 * @param phoneNumber - телефон, не обязательный
	 * @param email - e-mail, не обязательный
	 * @param startConclusionDate - дата заключения c, не обязательный
	 * @param endConclusionDate - дата завершения заключения c, не обязательный
	 * @param startCheckDate - дата проверки c, не обязательный
	 * @param endCheckDate - дата завершения проверки по, не обязательный
	 * @param type - тип проверки, не обязательный
	 */
	public ListClientsResponse listClients(String surName, String firstName, String middleName, LocalDate birthDate, String docType, String docSeries, String docNumber, String phoneNumber, String email, LocalDate startConclusionDate, LocalDate endConclusionDate, LocalDate startCheckDate, LocalDate endCheckDate, String type, long timeout) throws RestClientException {
		return listClients(surName, firstName, middleName, birthDate, docType, docSeries, docNumber, phoneNumber, email, startConclusionDate, endConclusionDate, startCheckDate, endCheckDate, type).get(timeout);
	}

	/**
	 * Поиск клиента
	 * @param surName - фамилия, не обязательный
	 * @param firstName - имя, не обязательный
	 * @param middleName - отчество, не обязательный
	 * @param birthDate - дата рождения, не обязательный
	 * @param docType - тип документа, не обязательный
	 * @param docSeries - серия документа, не обязательный
	 * @param docNumber - номер документа, не обязательный
	 * @param phoneNumber - телефон, не обязательный
	 * @param email - e-mail, не обязательный
	 * @param startConclusionDate - дата заключения c, не обязательный
	 * @param endConclusionDate - дата завершения заключения c, не обязательный
	 * @param startCheckDate - дата проверки c, не обязательный
	 * @param endCheckDate - дата завершения проверки по, не обязательный
	 * @param type - тип проверки, не обязательный
	 */
	public ClientRestResult<ListClientsResponse> listClients(String surName, String firstName, String middleName, LocalDate birthDate, String docType, String docSeries, String docNumber, String phoneNumber, String email, LocalDate startConclusionDate, LocalDate endConclusionDate, LocalDate startCheckDate, LocalDate endCheckDate, String type) throws RestClientException {
		return new ClientRestResult<>(listClientsInternal(surName, firstName, middleName, birthDate, docType, docSeries, docNumber, phoneNumber, email, startConclusionDate, endConclusionDate, startCheckDate, endCheckDate, type), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<ListClientsResponse>> listClientsInternal(String surName, String firstName, String middleName, LocalDate birthDate, String docType, String docSeries, String docNumber, String phoneNumber, String email, LocalDate startConclusionDate, LocalDate endConclusionDate, LocalDate startCheckDate, LocalDate endCheckDate, String type) throws RestClientException {


		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients"))
		;
		
		// Each non-null criterion is added as a query param and nulls are omitted. The date values
		// go through DateParser so the service receives its expected text format.
		if(surName != null) {
			uriBuilder.param("surName", surName);
		} 
		if(firstName != null) {
			uriBuilder.param("firstName", firstName);
		} 
		if(middleName != null) {
			uriBuilder.param("middleName", middleName);
		} 
		if(birthDate != null) {
			uriBuilder.param("birthDate", DateParser.format(birthDate));
		} 
		if(docType != null) {
			uriBuilder.param("docType", docType);
		} 
		if(docSeries != null) {
			uriBuilder.param("docSeries", docSeries);
		} 
		if(docNumber != null) {
			uriBuilder.param("docNumber", docNumber);
		} 
		if(phoneNumber != null) {
			uriBuilder.param("phoneNumber", phoneNumber);
		} 
		if(email != null) {
			uriBuilder.param("email", email);
		} 
		if(startConclusionDate != null) {
			uriBuilder.param("startConclusionDate", DateParser.format(startConclusionDate));
		} 
		if(endConclusionDate != null) {
			uriBuilder.param("endConclusionDate", DateParser.format(endConclusionDate));
		} 
		if(startCheckDate != null) {
			uriBuilder.param("startCheckDate", DateParser.format(startCheckDate));
		} 
		if(endCheckDate != null) {
			uriBuilder.param("endCheckDate", DateParser.format(endCheckDate));
		} 
		if(type != null) {
			uriBuilder.param("type", type);
		} 

		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<ListClientsResponse>() { });
	}
	/**
	 * Проверяет клиента вручную.
	 * @param checkClientData - обязательный
	 */
	@SuppressWarnings({"unchecked"})
	public Void manualCheckClient(CheckClientRq checkClientData, long timeout) throws RestClientException {
		return manualCheckClient(checkClientData).get(timeout);
	}

	/**
	 * Проверяет клиента вручную.
	 * @param checkClientData - обязательный
	 */
	@SuppressWarnings({"unchecked"})
	public ClientRestResult<Void> manualCheckClient(CheckClientRq checkClientData) throws RestClientException {
		return new ClientRestResult<>(manualCheckClientInternal(checkClientData), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<Void>> manualCheckClientInternal(CheckClientRq checkClientData) throws RestClientException {

		if(checkClientData == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "checkClientData", "manualCheckClient"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/check"))
		;
		
		

		// The request data travels as a POST body rather than as query params, so the null check
		// above keeps an empty body from being sent.
		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.POST, uriBuilder.build())
				.body(checkClientData);

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
	}
	/**
	 * Редактирует данные клиента.
	 * @param clientId - ид клиента, обязательный
	 * @param updateClientInfo - обновляемые данные клиента, обязательный
	 */
	@SuppressWarnings({"unchecked"})
	public Void putClient(Long clientId, Client updateClientInfo, long timeout) throws RestClientException {
		return putClient(clientId, updateClientInfo).get(timeout);
	}

	/**
	 * Редактирует данные клиента.
	 * @param clientId - ид клиента, обязательный
	 * @param updateClientInfo - обновляемые данные клиента, обязательный
	 */
	@SuppressWarnings({"unchecked"})
	public ClientRestResult<Void> putClient(Long clientId, Client updateClientInfo) throws RestClientException {
		return new ClientRestResult<>(putClientInternal(clientId, updateClientInfo), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<Void>> putClientInternal(Long clientId, Client updateClientInfo) throws RestClientException {

		if(clientId == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "putClient"));
		}
		if(updateClientInfo == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "updateClientInfo", "putClient"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/{clientId}"))
				.variable("clientId", clientId)
		;
		
		

		// The updated client data is sent as the PUT body. The clientId is substituted into the
		// path, so both values are required.
		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.PUT, uriBuilder.build())
				.body(updateClientInfo);

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Void>() { });
	}
	/**
	 * Сохраняет краткие данные клиента.
	 * @param shortClientData - данные клиента, обязательный
	 */
	public Long saveClientDataWithRequiredFields(ShortClientData shortClientData, long timeout) throws RestClientException {
		return saveClientDataWithRequiredFields(shortClientData).get(timeout);
	}

	/**
	 * Сохраняет краткие данные клиента.
	 * @param shortClientData - данные клиента, обязательный
	 */
	public ClientRestResult<Long> saveClientDataWithRequiredFields(ShortClientData shortClientData) throws RestClientException {
		return new ClientRestResult<>(saveClientDataWithRequiredFieldsInternal(shortClientData), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<Long>> saveClientDataWithRequiredFieldsInternal(ShortClientData shortClientData) throws RestClientException {

		if(shortClientData == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "shortClientData", "saveClientDataWithRequiredFields"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/saveShortClientData"))
		;
		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.POST, uriBuilder.build())
				.body(shortClientData);

		// The response body is read as a Long.
		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Long>() { });
	}
	/**
	 * Выгрузка клиента в WORD
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public Resource unloadClientWord(Integer clientId, long timeout) throws RestClientException {
		return unloadClientWord(clientId).get(timeout);
	}

	/**
	 * Выгрузка клиента в WORD
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public ClientRestResult<Resource> unloadClientWord(Integer clientId) throws RestClientException {
		return new ClientRestResult<>(unloadClientWordInternal(clientId), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<Resource>> unloadClientWordInternal(Integer clientId) throws RestClientException {

		if(clientId == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "unloadClientWord"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/{clientId}/unload/word"))
				.variable("clientId", clientId)
		;
		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		// The response body is read as a Resource.
		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<Resource>() { });
	}
	/**
	 * Выгрузка клиента в XML
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public byte[] unloadClientXml(String clientId, long timeout) throws RestClientException {
		return unloadClientXml(clientId).get(timeout);
	}

	/**
	 * Выгрузка клиента в XML
	 * @param clientId - Идентификатор клиента, обязательный
	 */
	public ClientRestResult<byte[]> unloadClientXml(String clientId) throws RestClientException {
		return new ClientRestResult<>(unloadClientXmlInternal(clientId), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<byte[]>> unloadClientXmlInternal(String clientId) throws RestClientException {

		if(clientId == null) {
			throw new RestClientException(String.format(REQUIRED_PARAM_ERROR, "clientId", "unloadClientXml"));
		}

		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/{clientId}/unload/xml"))
				.variable("clientId", clientId)
		;
		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		// The raw response bytes are returned as they are, without being parsed.
		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<byte[]>() { });
	}
	/**
	 * Выгрузка клиентов в XML
	 * @param contractIds - Фильтр по ИД договоров страхования, не обязательный
	 */
	public byte[] unloadClientsXmlByCriteria(List<Long> contractIds, long timeout) throws RestClientException {
		return unloadClientsXmlByCriteria(contractIds).get(timeout);
	}

	/**
	 * Выгрузка клиентов в XML
	 * @param contractIds - Фильтр по ИД договоров страхования, не обязательный
	 */
	public ClientRestResult<byte[]> unloadClientsXmlByCriteria(List<Long> contractIds) throws RestClientException {
		return new ClientRestResult<>(unloadClientsXmlByCriteriaInternal(contractIds), this::processStatusCodeErrors);
	}

	private ListenableFuture<ResponseEntity<byte[]>> unloadClientsXmlByCriteriaInternal(List<Long> contractIds) throws RestClientException {


		MicroServiceURIBuilder uriBuilder = JmsUriBuilder.service(applicationName)
				.path(cutComments("/insurance-service/v2/clients/unload/xml"))
		;
		
		// Each id becomes its own repeated "contractIds" query param, so [1, 2] is sent as
		// contractIds=1&contractIds=2. A null or empty list sends no filter at all.
		if(contractIds != null && !contractIds.isEmpty()) {
			contractIds.forEach(param -> uriBuilder.param("contractIds", param));
		} 

		
		

		RequestEntity<?> requestEntity = RequestEntity
				.method(HttpMethod.GET, uriBuilder.build())
				.build();

		return microServiceTemplate.exchange(requestEntity, new ParameterizedTypeReference<byte[]>() { });
	}
	/**
	 * Drops everything from the first '#' onward, so a path template can carry a trailing note
	 * after '#'. For example, "/a/b#x#y" becomes "/a/b". A path without '#' is returned unchanged.
	 */
	private String cutComments(String path) {
		return path.split("#", 2)[0];
	}

	/**
	 * Appends paging query params when a Pageable is given; a null pageable adds nothing. Sort is
	 * sent as one "sort" value made of the property names followed by a single direction. For
	 * example, orders by name ASC then date DESC produce "name,date,ASC".
	 */
	private void addPageableParams(MicroServiceURIBuilder builder, Pageable pageable) {
		if(pageable != null) {
			builder.param("page", pageable.getPageNumber());
			builder.param("size", pageable.getPageSize());
			Sort sort = pageable.getSort();
			if(sort != null) {
				List<String> sortParams = new ArrayList<>();
				for (Sort.Order order : sort) {
					sortParams.add(order.getProperty());
				}
				// an unsorted Sort has no orders to take the direction from
				if(!sortParams.isEmpty()) {
					// Only the direction of the first order is sent, and it applies to all listed
					// properties.
					sortParams.add(sort.getOrderFor(sortParams.get(0)).getDirection().name());
					builder.param("sort", String.join(",", sortParams));
				}
			}
		}
	}

	/**
	 * Maps a failed call to a client-side exception and always throws. A recognized HTTP status
	 * gives a specific type: 500 gives a RestClientException carrying only the status text, 409
	 * gives EntityExistsException, and 404 gives NotFoundException. Any other status, or no status
	 * at all, falls through to the generic exception below.
	 */
	private void processStatusCodeErrors(Exception e) throws RestClientException {
		HttpStatus statusCode = RestUtils.getStatusCode(e);
		if(statusCode != null) {
			switch (statusCode) {
				case INTERNAL_SERVER_ERROR: throw new RestClientException(String.format(STATUS_CODE_TEMPLATE, HttpStatus.INTERNAL_SERVER_ERROR.toString()));
				case CONFLICT: throw new EntityExistsException();
				case NOT_FOUND: throw new NotFoundException();
			}
		}
		// This is reached for every status not listed in the switch and when no HTTP status could
		// be extracted, so the message is the original exception's toString.
		throw new RestClientException(e.toString());
	}

}

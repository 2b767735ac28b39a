/*
 * Wraps a microservice exchange template so that each outgoing request is recorded in the exchange
 * log. Every builder call is forwarded to the wrapped template and also copied into a
 * RequestBuilder, and the path additionally becomes the entry's exchange type. When exchange runs,
 * the request rebuilt from those copies is formatted into the entry's request data. If the log
 * service agrees, callbacks on the returned future then add the response or error, compute the
 * duration and pass the entry to the service. The log entry is opened in the constructor, so one
 * wrapper instance carries one entry.
 */
package ru.fenlenex.efr.infrastructure.logging.transport;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.client.HttpStatusCodeException;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeMode;
import ru.fenlenex.efr.infrastructure.logging.api.services.ExchangeLogService;
import ru.fenlenex.efr.infrastructure.logging.services.ExchangeLogExtendService;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplate;

/**
 * Обёртка прокси для исходящих запросов, обеспечивающих ведение журнала обменов.
 *
 * @param <Rq> Тип тела запроса
 * @param <Rs> Тип тела ответа
 */
class MicroServiceExchangeLoggingTemplate<Rq, Rs> implements MicroServiceExchangeTemplate<Rq, Rs> {

	/** Логгер. */
	private static final Logger LOGGER = Logger.getLogger(MicroServiceExchangeLoggingTemplate.class);

	/** Объектный мапер. */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/** Паттерн форматирования даты. */
	private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss.SSS";

	/** JSON-типы медиа. */
	private static final Set<MediaType> JSON_MEDIA_TYPES = new HashSet<>();

	static {
		// Shared JSON settings for log output: indented text, no failure on objects without
		// serializable properties, dates as day.month.year with milliseconds, and properties
		// sorted by name so the same object prints in a stable order.
		OBJECT_MAPPER.enable(SerializationFeature.INDENT_OUTPUT);
		OBJECT_MAPPER.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		OBJECT_MAPPER.setDateFormat(new SimpleDateFormat(DATE_FORMAT));
		OBJECT_MAPPER.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);

		// Only these two media types route an entity through the JSON mapper in format. MediaType
		// equality also compares parameters, so a JSON type with any other parameter falls back to
		// toString.
		JSON_MEDIA_TYPES.add(MediaType.APPLICATION_JSON);
		JSON_MEDIA_TYPES.add(MediaType.APPLICATION_JSON_UTF8);
	}

	/** Оригинальный шаблон запросов. */
	private final MicroServiceExchangeTemplate<Rq, Rs> microServiceExchangeTemplate;

	/** Сервис ведения журнала обменов. */
	private final ExchangeLogService exchangeLogService;

	/** Запись журнала обменов. */
	private final ExchangeLogEntry logEntry;

	/**
	 * Устанавливаемые метаданные запроса.
	 *
	 * На основании этих метаданных строится и протоколируется запрос.
	 */
	private final RequestBuilder requestMetadata;

	/**
	 * Конструктор.
	 *
	 * @param adjacentSystem Название микросервиса
	 * @param exchangeTemplate Оригинальный шаблон обменов
	 * @param exchangeLogService Сервис ведения журнала обменов
	 */
	MicroServiceExchangeLoggingTemplate(
			final String adjacentSystem,
			final MicroServiceExchangeTemplate<Rq, Rs> exchangeTemplate,
			final ExchangeLogService exchangeLogService) {
		this.microServiceExchangeTemplate = exchangeTemplate;
		this.exchangeLogService = exchangeLogService;

		// The entry is obtained from the log service once, at construction, and both exchange
		// methods write into it. Adjacent system and direct mode are fixed for its lifetime.
		logEntry = exchangeLogService.startLogging();
		logEntry.setAdjacentSystem(adjacentSystem);
		logEntry.setExchangeMode(ExchangeMode.DIRECT);

		// Every setting is mirrored here so the logged request can be rebuilt from the same values
		// the wrapped template receives.
		requestMetadata = new RequestBuilder(adjacentSystem);
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> path(final String path) {
		// Each builder method forwards first and then returns this wrapper, not the wrapped
		// template's result, so chained calls keep passing through the logging copy. Here the path
		// is also stored as the entry's exchange type.
		microServiceExchangeTemplate.path(path);
		logEntry.setExchangeType(path);
		requestMetadata.path(path);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> pathVariable(final String name, final Object value) {
		microServiceExchangeTemplate.pathVariable(name, value);
		requestMetadata.pathVariable(name, value);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> queryParameter(final String name, final Object... values) {
		microServiceExchangeTemplate.queryParameter(name, values);
		requestMetadata.queryParameter(name, values);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> query(final String query) {
		microServiceExchangeTemplate.query(query);
		requestMetadata.query(query);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> method(final HttpMethod method) {
		microServiceExchangeTemplate.method(method);
		requestMetadata.method(method);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> header(final String key, final String... headerValues) {
		microServiceExchangeTemplate.header(key, headerValues);
		requestMetadata.header(key, headerValues);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> accept(final MediaType... acceptableMediaTypes) {
		microServiceExchangeTemplate.accept(acceptableMediaTypes);
		requestMetadata.accept(acceptableMediaTypes);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> acceptCharset(final Charset... acceptableCharsets) {
		microServiceExchangeTemplate.acceptCharset(acceptableCharsets);
		requestMetadata.acceptCharset(acceptableCharsets);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> ifModifiedSince(final long ifModifiedSince) {
		microServiceExchangeTemplate.ifModifiedSince(ifModifiedSince);
		requestMetadata.ifModifiedSince(ifModifiedSince);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> ifNoneMatch(final String... ifNoneMatches) {
		microServiceExchangeTemplate.ifNoneMatch(ifNoneMatches);
		requestMetadata.ifNoneMatch(ifNoneMatches);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> contentLength(final int contentLength) {
		microServiceExchangeTemplate.contentLength(contentLength);
		requestMetadata.contentLength(contentLength);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> contentType(final MediaType contentType) {
		microServiceExchangeTemplate.contentType(contentType);
		requestMetadata.contentType(contentType);
		return this;
	}

	@Override
	public ListenableFuture<ResponseEntity<Rs>> exchange(Rq body, ParameterizedTypeReference<Rs> responseType) {
		// Request data is written before the exchange starts, so it is already set on the entry if
		// the call throws or nothing is logged later. Whether it is JSON or toString text depends
		// on the type set through contentType.
		logEntry.setRequestData(format(requestMetadata.buildWithBody(body)));
		return withLogging(microServiceExchangeTemplate.exchange(body, responseType));
	}

	@Override
	public ListenableFuture<ResponseEntity<Rs>> exchange(ParameterizedTypeReference<Rs> responseType) {
		logEntry.setRequestData(format(requestMetadata.buildWithoutBody()));
		return withLogging(microServiceExchangeTemplate.exchange(responseType));
	}

	/**
	 * Включить протоколирование результата запроса.
	 *
	 * @param original Оригинальный Future
	 *
	 * @return Future с включенным логированием
	 */
	private ListenableFuture<ResponseEntity<Rs>> withLogging(final ListenableFuture<ResponseEntity<Rs>> original) {
		// A null future gets no callbacks. The same future object is returned, so callers see the
		// original completion and the callbacks only fill and submit the entry. When needLogging
		// is false, the service's log method is never called for this entry.
		if (original != null && needLogging()) {
			original.addCallback(this::log, this::log);
		}
		return original;
	}

	/**
	 * Возвратить признак необходимости формирования записи журнала.
	 *
	 * @return Признак необходимости формирования записи журнала
	 */
	private boolean needLogging() {
		// Logging is opt-in through the extended service: a plain ExchangeLogService never
		// receives the entry. When needLog is asked, the entry already holds request data, because
		// exchange sets it before calling withLogging.
		return
				exchangeLogService instanceof ExchangeLogExtendService
						&& ((ExchangeLogExtendService) exchangeLogService).needLog(logEntry);
	}

	/**
	 * Заполнить запись журнала обмена результатом успешного запроса и протоколировать её.
	 *
	 * @param response Ответ
	 */
	private void log(final ResponseEntity<?> response) {
		// The response is formatted by its own content type, so a JSON reply is stored as indented
		// JSON and anything else as toString text.
		logEntry.setResponseData(format(response));
		log();
	}

	/**
	 * Заполнить запись журнала обмена результатом неуспешного запроса и протоколировать её.
	 *
	 * @param throwable Исключение
	 */
	private void log(final Throwable throwable) {
		// HTTP error statuses still carry a response, so the body text, headers and status are
		// wrapped in a ResponseEntity and logged like a success. For example, a 404 whose headers
		// declare JSON is stored as formatted JSON. Any other failure records only the duration
		// and leaves response data unset.
		if (throwable instanceof HttpStatusCodeException) {
			final HttpStatusCodeException error = (HttpStatusCodeException) throwable;
			log(new ResponseEntity<>(error.getResponseBodyAsString(), error.getResponseHeaders(), error.getStatusCode()));
		} else {
			log();
		}
	}

	/**
	 * Заполнить запись журнала обмена и протоколировать её.
	 */
	private void log() {
		// Duration is the current time minus the entry's log date, both in milliseconds. An entry
		// dated 10:00:00.000 and logged at 10:00:01.250 gets 1250.
		logEntry.setDuration(Calendar.getInstance().getTimeInMillis() - logEntry.getLogDate().getTimeInMillis());
		exchangeLogService.log(logEntry);
	}

	/**
	 * Представить {@link HttpEntity} в виде строки.
	 * Если заголовки тела не содержат информации об их JSON-формате, то преобразование в строку выполняется через
	 * стандартный метод toString(). В противном случае преобразование в сроку выполняется через OBJECT_MAPPER.
	 *
	 * @param httpEntity {@link HttpEntity}
	 *
	 * @return Строковое представление тела
	 */
	private static String format(final HttpEntity<?> httpEntity) {

		// A missing content type is not in the set either, so it also goes through toString.
		if (!JSON_MEDIA_TYPES.contains(httpEntity.getHeaders().getContentType())) {
			return Objects.toString(httpEntity);
		}

		try {
			return OBJECT_MAPPER.writeValueAsString(httpEntity);
		} catch (JsonProcessingException e) {
			// A serialization failure is reported here and yields null, so the entry's data field
			// is set to null instead of the exception reaching the caller or the callback.
			LOGGER.error("Ошибка форматирования объекта для лога.", e);
			return null;
		}
	}
}

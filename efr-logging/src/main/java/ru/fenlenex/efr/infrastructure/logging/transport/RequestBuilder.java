/*
 * Collects the request settings the logging wrapper forwards, so that a RequestEntity describing
 * the outgoing call can be built for the log. Headers accumulate in one HttpHeaders object, and
 * path variables and query parameters accumulate in maps. The URI is assembled only when
 * buildWithBody or buildWithoutBody is called, through JmsUriBuilder for the application name
 * given at construction.
 */
package ru.fenlenex.efr.infrastructure.logging.transport;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsUriBuilder;

/**
 * Построитель описания запроса для протоколирования.
 */
class RequestBuilder {

	private final String applicationName;

	private String path;

	private Map<String, Object> pathVariables = new HashMap<>();

	private Map<String, List<Object>> queryParameters = new HashMap<>();

	private HttpMethod method;

	private HttpHeaders headers = new HttpHeaders();

	RequestBuilder(final String applicationName) {
		this.applicationName = applicationName;
	}

	public RequestBuilder path(final String path) {
		this.path = path;
		return this;
	}

	public RequestBuilder pathVariable(final String name, final Object value) {
		pathVariables.put(name, value);
		return this;
	}

	/**
	 * Repeated names append instead of replacing: queryParameter("a", 1) followed by
	 * queryParameter("a", 2) gives a -> [1, 2]. Called with no values, the name is still recorded
	 * with an empty list.
	 */
	public RequestBuilder queryParameter(final String name, final Object... values) {
		if (!queryParameters.containsKey(name)) {
			queryParameters.put(name, new LinkedList<>());
		}
		queryParameters.get(name).addAll(Arrays.asList(values));
		return this;
	}

	/**
	 * Splits on & and then on =, so "a=1&b" adds a with value 1 and b with no value. Only the part
	 * after the first = is kept, so "a=1=2" stores just 1. An empty or null string adds nothing.
	 */
	public RequestBuilder query(final String query) {
		if (StringUtils.isNotEmpty(query)) {
			Arrays.stream(query.split("&"))
					.map(param -> param.split("="))
					.forEach(param -> {
						if (param.length > 1) {
							queryParameter(param[0], param[1]);
						} else {
							queryParameter(param[0]);
						}
					});
		}

		return this;
	}

	public RequestBuilder method(final HttpMethod method) {
		this.method = method;
		return this;
	}

	/**
	 * Each value is appended, so repeated calls for one key accumulate. By contrast, accept,
	 * acceptCharset and the other setters below replace the previous value.
	 */
	public RequestBuilder header(final String key, final String... headerValues) {
		for (String headerValue : headerValues) {
			headers.add(key, headerValue);
		}
		return this;
	}

	public RequestBuilder accept(final MediaType... acceptableMediaTypes) {
		headers.setAccept(Arrays.asList(acceptableMediaTypes));
		return this;
	}

	public RequestBuilder acceptCharset(final Charset... acceptableCharsets) {
		headers.setAcceptCharset(Arrays.asList(acceptableCharsets));
		return this;
	}

	public RequestBuilder ifModifiedSince(final long ifModifiedSince) {
		headers.setIfModifiedSince(ifModifiedSince);
		return this;
	}

	public RequestBuilder ifNoneMatch(final String... ifNoneMatches) {
		headers.setIfNoneMatch(Arrays.asList(ifNoneMatches));
		return this;
	}

	public RequestBuilder contentLength(final int contentLength) {
		headers.setContentLength(contentLength);
		return this;
	}

	public RequestBuilder contentType(final MediaType contentType) {
		headers.setContentType(contentType);
		return this;
	}

	public <Rq> RequestEntity<Rq> buildWithBody(final Rq body) {
		return new RequestEntity<>(body, headers, method, buildURI());
	}

	public RequestEntity<RequestBuilder> buildWithoutBody() {
		return new RequestEntity<>(headers, method, buildURI());
	}

	/**
	 * Path variables are applied in HashMap iteration order. Each query parameter passes all its
	 * collected values to the URI builder as one varargs array.
	 */
	private URI buildURI() {
		final MicroServiceURIBuilder builder = JmsUriBuilder.service(applicationName).path(path);
		pathVariables.forEach(builder::variable);
		queryParameters.forEach((queryParameterKey, queryParameterValue) -> builder.param(queryParameterKey, queryParameterValue.toArray()));
		return builder.build();
	}
}

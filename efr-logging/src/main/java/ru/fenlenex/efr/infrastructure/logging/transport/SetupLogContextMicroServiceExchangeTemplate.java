/*
 * Passes every builder call straight to the wrapped template and changes only the exchange
 * results. Each exchange future is handed to WithHoldLogContextListenableFutureFactory, which
 * captures the log context of the calling thread and restores it while the returned future
 * completes. Builder methods return this wrapper rather than the wrapped template's result, so a
 * chain of calls ends at the wrapping exchange methods.
 */
package ru.fenlenex.efr.infrastructure.logging.transport;

import java.nio.charset.Charset;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplate;

class SetupLogContextMicroServiceExchangeTemplate<Rq,Rs> implements MicroServiceExchangeTemplate<Rq, Rs>{

	/**
	 * Shared with the creating factory, which builds one instance and gives it to every template
	 * it creates.
	 */
	private final WithHoldLogContextListenableFutureFactory withHoldLogContextListenableFutureFactory;

	private final MicroServiceExchangeTemplate<Rq,Rs> originalTemplate;

	/**
	 * Neither argument is checked. The factory supplies a template that already carries the
	 * context headers.
	 */
	SetupLogContextMicroServiceExchangeTemplate(
			final WithHoldLogContextListenableFutureFactory withHoldLogContextListenableFutureFactory,
			final MicroServiceExchangeTemplate<Rq,Rs> originalTemplate) {
		this.withHoldLogContextListenableFutureFactory = withHoldLogContextListenableFutureFactory;
		this.originalTemplate = originalTemplate;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> path(String path) {
		originalTemplate.path(path);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> pathVariable(String name, Object value) {
		originalTemplate.pathVariable(name, value);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> queryParameter(String name, Object... values) {
		originalTemplate.queryParameter(name, values);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> query(String query) {
		originalTemplate.query(query);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> method(HttpMethod method) {
		originalTemplate.method(method);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> header(String key, String... headerValues) {
		originalTemplate.header(key, headerValues);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> accept(MediaType... acceptableMediaTypes) {
		originalTemplate.accept(acceptableMediaTypes);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> acceptCharset(Charset... acceptableCharsets) {
		originalTemplate.acceptCharset(acceptableCharsets);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> ifModifiedSince(long ifModifiedSince) {
		originalTemplate.ifModifiedSince(ifModifiedSince);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> ifNoneMatch(String... ifNoneMatches) {
		originalTemplate.ifNoneMatch(ifNoneMatches);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> contentLength(int contentLength) {
		originalTemplate.contentLength(contentLength);
		return this;
	}

	@Override
	public MicroServiceExchangeTemplate<Rq, Rs> contentType(MediaType contentType) {
		originalTemplate.contentType(contentType);
		return this;
	}

	@Override
	public ListenableFuture<ResponseEntity<Rs>> exchange(Rq rq, ParameterizedTypeReference<Rs> parameterizedTypeReference) {
		// The exchange is started first on the calling thread, and create captures the log context
		// immediately afterwards, still on that thread. A null future from the wrapped template
		// comes back as null.
		ListenableFuture<ResponseEntity<Rs>> originalExchange = originalTemplate.exchange(rq, parameterizedTypeReference);
		return withHoldLogContextListenableFutureFactory.create(originalExchange);
	}

	@Override
	public ListenableFuture<ResponseEntity<Rs>> exchange(ParameterizedTypeReference<Rs> parameterizedTypeReference) {
		// Same wrapping as the body variant, so both exchange forms complete with the caller's log
		// context restored.
		ListenableFuture<ResponseEntity<Rs>> originalExchange = originalTemplate.exchange(parameterizedTypeReference);
		return withHoldLogContextListenableFutureFactory.create(originalExchange);
	}
}

/*
 * Hands out templates that carry the current log context both to the remote service, as request
 * headers, and into the completion of the exchange future.
 */
package ru.fenlenex.efr.infrastructure.logging.transport;

import ru.fenlenex.efr.infrastructure.logging.configuration.LogInterceptor;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;

public class SetupLogContextMicroServiceExchangeTemplateFactory
	implements MicroServiceExchangeTemplateFactory{

	/** Оригинальная фабрика. */
	private final MicroServiceExchangeTemplateFactory originalFactory;

	private final LogContext logContext;

	private final WithHoldLogContextListenableFutureFactory withHoldLogContextListenableFutureFactory;

	public SetupLogContextMicroServiceExchangeTemplateFactory(
			final MicroServiceExchangeTemplateFactory originalFactory,
			final LogContext logContext) {
		this.originalFactory = originalFactory;
		this.logContext = logContext;
		// One future factory is built per template factory and shared by all the templates it
		// creates, all reading the same LogContext.
		this.withHoldLogContextListenableFutureFactory = new WithHoldLogContextListenableFutureFactory(logContext);
	}

	@Override
	public <Rq, Rs> MicroServiceExchangeTemplate<Rq, Rs> service(final String serviceName) {
		final MicroServiceExchangeTemplate<Rq, Rs> originalTemplate = originalFactory.service(serviceName);
		// Header values are read from the context when service is called, not when exchange runs,
		// so a template created before the session or operation changes sends the earlier ids.
		originalTemplate.header(LogInterceptor.EFR_SESSION_ID_ATTRIBUTE_KEY, logContext.getSessionId());
		originalTemplate.header(LogInterceptor.EFR_OPERATION_ID_ATTRIBUTE_KEY, logContext.getOperationId());
		originalTemplate.header(LogInterceptor.EFR_CLIENT_IP_ATTRIBUTE_KEY, logContext.getClientIP());
		return new SetupLogContextMicroServiceExchangeTemplate<>(withHoldLogContextListenableFutureFactory, originalTemplate);
	}
}

package ru.fenlenex.efr.infrastructure.logging.transport;

import ru.fenlenex.efr.infrastructure.logging.api.services.ExchangeLogService;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;

/**
 * Фабрика обменом с микросервисами.
 *
 * К создаваемому шаблону запроса автоматические добавляется функция логирования обменов.
 */
public class MicroServiceExchangeLoggingTemplateFactory
		implements MicroServiceExchangeTemplateFactory {

	/** Оригинальная фабрика. */
	private final MicroServiceExchangeTemplateFactory originalFactory;

	/** Сервис ведения журнала обменов. */
	private final ExchangeLogService exchangeLogService;

	/**
	 * Конструктор.
	 *
	 * @param originalFactory Оригинальная фабрика
	 * @param exchangeLogService Сервис ведения журнала обменов
	 */
	public MicroServiceExchangeLoggingTemplateFactory(
			final MicroServiceExchangeTemplateFactory originalFactory,
			final ExchangeLogService exchangeLogService) {
		// Each template from this factory gets its own log entry, so a template must not be reused
		// for a second exchange: the entry and the collected metadata would carry over.
		this.originalFactory = originalFactory;
		this.exchangeLogService = exchangeLogService;
	}

	@Override
	public <Rq, Rs> MicroServiceExchangeTemplate<Rq, Rs> service(final String serviceName) {
		final MicroServiceExchangeTemplate<Rq, Rs> originalTemplate = originalFactory.service(serviceName);
		// The service name is recorded as the adjacent system and is also used as the host when
		// the logged URI is built.
		return new MicroServiceExchangeLoggingTemplate<>(serviceName, originalTemplate, exchangeLogService);
	}
}

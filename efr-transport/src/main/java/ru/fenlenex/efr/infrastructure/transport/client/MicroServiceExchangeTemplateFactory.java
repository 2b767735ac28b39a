package ru.fenlenex.efr.infrastructure.transport.client;

/**
 * Фабрика для {@link MicroServiceExchangeTemplate}
 */
public interface MicroServiceExchangeTemplateFactory {

    <Rq, Rs> MicroServiceExchangeTemplate<Rq, Rs> service(String serviceName);
}

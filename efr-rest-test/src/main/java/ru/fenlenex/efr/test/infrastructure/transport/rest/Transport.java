package ru.fenlenex.efr.test.infrastructure.transport.rest;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceURIBuilder;

/**
 * Инкапсуляция необходимых для {@link MockRest} классов для корректной работы
 *
 * @see MockRest
 */
public interface Transport {

    /**
     * Sends the requests; MockRest waits on the future it returns.
     */
    MicroServiceTemplate getTemplate();

    MicroServiceURIBuilder getUriBuilder();

    /**
     * Called after each URI is built so the next request starts with an empty path.
     */
    void resetUriBuilder();

}

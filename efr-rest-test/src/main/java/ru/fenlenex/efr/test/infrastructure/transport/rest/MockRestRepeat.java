/*
 * Runs a JUnit test statement once for each transport factory, in list order. Each pass creates a
 * new transport and a new MockRest over it, and the rule reads that MockRest through
 * getCurrentMockRest while the test body runs. An exception from any pass propagates at once and
 * skips the remaining transports.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

import java.util.List;

import org.apache.log4j.Logger;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class MockRestRepeat extends Statement {

    private static final Logger logger = Logger.getLogger(MockRestRepeat.class);

    private final Statement next;
    private final Description description;
    private final List<TransportFactory> transports;

    private MockRest currentMockRest = null;

    public MockRestRepeat(Statement next, Description description, List<TransportFactory> transports) {
        this.next = next;
        this.description = description;
        this.transports = transports;
    }

    @Override
    public void evaluate() throws Throwable {
        for (TransportFactory transport : transports) {
            // The factory is called only when its pass begins, so each test pass gets the
            // transport created for it.
            runWithTransport(transport.create());
        }
        // This is reached only after every pass finishes without throwing, so a failure leaves the
        // last MockRest in place.
        currentMockRest = null;
    }

    private void runWithTransport(Transport transport) throws Throwable {
        if(logger.isInfoEnabled()) {
            logger.info(String.format("Запуск теста %s с транспортом %s", description.getDisplayName(), transport));
        }
        currentMockRest = new MockRest(transport);
        next.evaluate();
    }

    MockRest getCurrentMockRest() {
        return currentMockRest;
    }
}

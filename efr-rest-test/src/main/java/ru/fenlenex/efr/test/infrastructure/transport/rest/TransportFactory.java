/*
 * Called once per test pass to obtain the Transport for that pass.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest;

public interface TransportFactory {

    Transport create();

}

/*
 * Contract for publishing a named event together with an arbitrary payload object.
 */
package ru.fenlenex.efr.infrastructure.transport.client;

public interface BroadcastMicroServiceTemplate {
    void sendEvent(String eventName, Object object) throws Exception;
}

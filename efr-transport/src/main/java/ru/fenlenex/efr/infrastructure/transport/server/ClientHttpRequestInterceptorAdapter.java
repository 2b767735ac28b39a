/*
 * Runs a list of MicroServiceRequestInterceptor callbacks on each outgoing Spring HTTP client
 * request, for both the blocking and the asynchronous client paths, and then hands the same
 * request and body to the next execution step. Nothing the callbacks return is used; the adapter
 * only orders them ahead of the actual send.
 */
package ru.fenlenex.efr.infrastructure.transport.server;

import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.AsyncClientHttpRequestExecution;
import org.springframework.http.client.AsyncClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceRequestInterceptor;

public class ClientHttpRequestInterceptorAdapter implements
        AsyncClientHttpRequestInterceptor,
        ClientHttpRequestInterceptor {

    /**
     * May be null, in which case both intercept methods go straight to execution without running
     * any callback.
     */
    private final List<MicroServiceRequestInterceptor> requestInterceptors;

    public ClientHttpRequestInterceptorAdapter(List<MicroServiceRequestInterceptor> requestInterceptors) {
        this.requestInterceptors = requestInterceptors;
    }

    @Override
    public ListenableFuture<ClientHttpResponse> intercept(
            HttpRequest request, byte[] body, AsyncClientHttpRequestExecution execution) throws IOException {
        // Callbacks run in list order and all finish before executeAsync is called, so whatever
        // they do to the request happens before it is sent.
        if (requestInterceptors != null) {
            requestInterceptors.forEach(i -> i.intercept(request, body));
        }
        return execution.executeAsync(request, body);
    }

    @Override
    public ClientHttpResponse intercept(
            HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // Same sequence as the async path, but ending in the blocking execute call.
        if (requestInterceptors != null) {
            requestInterceptors.forEach(i -> i.intercept(request, body));
        }
        return execution.execute(request, body);
    }
}

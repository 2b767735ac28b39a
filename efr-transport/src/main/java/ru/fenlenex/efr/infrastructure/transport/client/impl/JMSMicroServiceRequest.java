/*
 * Request object that lets Spring's REST template machinery carry an HTTP-style request over JMS.
 * The template writes headers and body into in-memory buffers. executeAsync then serializes the
 * whole request with ProtocolHelper, sends it through JMSTransport to the service named by the URI
 * host, and completes a future with the deserialized reply. The synchronous execute blocks on that
 * same future. A request can be sent once: after that its body can no longer be fetched and its
 * headers are exposed read-only.
 */
package ru.fenlenex.efr.infrastructure.transport.client.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.ExecutionException;

import javax.xml.bind.JAXBException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.AsyncClientHttpRequest;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.Assert;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.ListenableFutureCallback;
import org.springframework.util.concurrent.SettableListenableFuture;

import ru.fenlenex.efr.infrastructure.transport.JMSTransport;
import ru.fenlenex.efr.infrastructure.transport.MicroServiceRequest;
import ru.fenlenex.efr.infrastructure.transport.protocol.ProtocolHelper;

class JMSMicroServiceRequest implements AsyncClientHttpRequest, ClientHttpRequest, MicroServiceRequest {

    /**
     * Collects the body written by message converters and is exposed through getBodyContent. It
     * starts at 1024 bytes and grows as needed.
     */
    private ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream(1024);

    private HttpMethod httpMethod;

    private URI uri;

    private final HttpHeaders headers = new HttpHeaders();

    /**
     * Becomes true once the request has been sent. It blocks a second send and any further body
     * writes.
     */
    private boolean executed;

    private JMSTransport jmsTransport;

    JMSMicroServiceRequest(JMSTransport jmsTransport, HttpMethod httpMethod, URI uri) {
        this.jmsTransport = jmsTransport;
        this.httpMethod = httpMethod;
        this.uri = uri;
    }

    @Override
    public final HttpHeaders getHeaders() {
        // After execution callers get a read-only view, so the headers cannot change once the
        // request is on its way.
        return (this.executed ? HttpHeaders.readOnlyHttpHeaders(this.headers) : this.headers);
    }

    @Override
    public final OutputStream getBody() {
        assertNotExecuted();
        return bufferedOutput;
    }

    @Override
    public HttpMethod getMethod() {
        return httpMethod;
    }

    @Override
    public URI getURI() {
        return uri;
    }

    @Override
    public ListenableFuture<ClientHttpResponse> executeAsync() throws IOException {
        assertNotExecuted();
        ListenableFuture<ClientHttpResponse> result = executeInternal();
        // Set only after executeInternal returns. If serialization throws an IOException, the flag
        // stays false.
        this.executed = true;
        return result;
    }

    @Override
    public ClientHttpResponse execute() throws IOException {
        try {
            // Blocks with no timeout until the JMS reply arrives or the send fails.
            return executeAsync().get();
        }
        catch (InterruptedException ex) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted during request execution", ex);
        }
        catch (ExecutionException ex) {
            // An IOException from the future is rethrown as is. Any other cause is wrapped, so the
            // method keeps its IOException-only signature.
            if (ex.getCause() instanceof IOException) {
                throw (IOException) ex.getCause();
            }
            else {
                throw new IOException(ex.getMessage(), ex.getCause());
            }
        }
    }

    /**
     * Assert that this request has not been {@linkplain #execute() executed} yet.
     *
     * @throws IllegalStateException if this request has been executed
     */
    private void assertNotExecuted() {
        Assert.state(!this.executed, "MicroServiceRequest already executed");
    }

    /**
     * Serialize this request, send it to the destination service over JMS
     * and deserialize the reply when it arrives.
     * @return the future response object for the executed request
     */
    private ListenableFuture<ClientHttpResponse> executeInternal() throws IOException  {
        try {
            SettableListenableFuture<ClientHttpResponse> result = new SettableListenableFuture<>();
            // Serialization runs here, before any callback exists. A JAXBException at this point
            // is thrown from executeAsync as an IOException instead of failing the returned
            // future.
            ListenableFuture<String> future = jmsTransport.sendAndReceive(getDestinationService(),  ProtocolHelper.serialize(this));
            // Bridges the transport's String future to a ClientHttpResponse future, so transport
            // failures and reply parsing failures both reach the caller through the returned
            // future.
            future.addCallback(new ListenableFutureCallback<String>() {
                @Override
                public void onFailure(Throwable ex) {
                    result.setException(ex);
                }

                @Override
                public void onSuccess(String data) {
                    try {
                        // A reply that cannot be deserialized fails the future instead of throwing
                        // on the callback thread.
                        result.set(ProtocolHelper.deserializeResponse(data));
                    }
                    catch (JAXBException e) {
                        result.setException(e);
                    }
                }
            });
            return result;
        } catch (JAXBException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String getDestinationService() {
        return uri.getHost();
    }

    @Override
    public byte[] getBodyContent() {
        // Returns a copy of the bytes written so far.
        return bufferedOutput.toByteArray();
    }
}

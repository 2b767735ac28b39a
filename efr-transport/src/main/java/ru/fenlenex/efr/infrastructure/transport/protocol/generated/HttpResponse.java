package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * HTTP ответ.
 *
 * <p>Java class for HttpResponseType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "HttpResponseType",
        propOrder = {"status", "headers", "body"})
@XmlRootElement(name = "HttpResponse")
public class HttpResponse {

    // Elements are written in the order Status, Headers, Body, matching the schema type
    // HttpResponseType.
    @XmlElement(name = "Status", required = true)
    protected HttpStatusType status;

    @XmlElement(name = "Headers", required = true)
    protected HeadersType headers;

    // Marshalled as base64 text, so an empty body is an empty element, not a missing one.
    @XmlElement(name = "Body", required = true)
    protected byte[] body;

    /** Gets the value of the status property. */
    public HttpStatusType getStatus() {
        return status;
    }

    /** Sets the value of the status property. */
    public void setStatus(HttpStatusType value) {
        this.status = value;
    }

    /** Gets the value of the headers property. */
    public HeadersType getHeaders() {
        return headers;
    }

    /** Sets the value of the headers property. */
    public void setHeaders(HeadersType value) {
        this.headers = value;
    }

    /** Gets the value of the body property. */
    public byte[] getBody() {
        // Returns the stored array itself, so edits through it change this response.
        return body;
    }

    /** Sets the value of the body property. */
    public void setBody(byte[] value) {
        this.body = value;
    }
}

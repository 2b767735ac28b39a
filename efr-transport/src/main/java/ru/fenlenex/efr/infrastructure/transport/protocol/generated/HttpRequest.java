package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * HTTP запрос.
 *
 * <p>Java class for HttpRequestType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "HttpRequestType",
        propOrder = {"method", "url", "headers", "body"})
@XmlRootElement(name = "HttpRequest")
public class HttpRequest {

    // propOrder fixes the element order as Method, URL, Headers, Body, so a reordered field list
    // does not change the XML.
    @XmlElement(name = "Method", required = true)
    protected String method;

    @XmlElement(name = "URL", required = true)
    protected String url;

    @XmlElement(name = "Headers", required = true)
    protected HeadersType headers;

    // JAXB maps a byte array to base64 text in the XML, so any binary body survives the round
    // trip.
    @XmlElement(name = "Body", required = true)
    protected byte[] body;

    /** Gets the value of the method property. */
    public String getMethod() {
        return method;
    }

    /** Sets the value of the method property. */
    public void setMethod(String value) {
        this.method = value;
    }

    /** Gets the value of the url property. */
    public String getURL() {
        return url;
    }

    /** Sets the value of the url property. */
    public void setURL(String value) {
        this.url = value;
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
        // The array is handed out as is, so changes made by the caller show up in this object.
        return body;
    }

    /** Sets the value of the body property. */
    public void setBody(byte[] value) {
        this.body = value;
    }
}

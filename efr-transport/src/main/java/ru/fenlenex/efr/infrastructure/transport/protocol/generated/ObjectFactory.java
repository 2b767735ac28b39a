package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the ru.fenlenex.efr.infrastructure.transport.protocol.generated package.
 *
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java
 * representation for XML content. The Java representation of XML content can consist of schema
 * derived interfaces and classes representing the binding of schema type definitions, element
 * declarations and model groups. Factory methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /** Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.fenlenex.efr.infrastructure.transport.protocol.generated */
    public ObjectFactory() {
    }

    /** Create an instance of {@link TransportEnvelope } */
    public TransportEnvelope createTransportEnvelope() {
        // Each factory method returns a new object with every field null, and the list in
        // HeadersType is created only when first read.
        return new TransportEnvelope();
    }

    /** Create an instance of {@link HttpRequest } */
    public HttpRequest createHttpRequest() {
        return new HttpRequest();
    }

    /** Create an instance of {@link HeadersType } */
    public HeadersType createHeadersType() {
        return new HeadersType();
    }

    /** Create an instance of {@link HttpResponse } */
    public HttpResponse createHttpResponse() {
        return new HttpResponse();
    }

    /** Create an instance of {@link HttpStatusType } */
    public HttpStatusType createHttpStatusType() {
        // The @XmlRegistry class is what lets a JAXBContext built on this package find every type,
        // so a new schema type needs a matching method here.
        return new HttpStatusType();
    }

    /** Create an instance of {@link HeaderType } */
    public HeaderType createHeaderType() {
        return new HeaderType();
    }
}

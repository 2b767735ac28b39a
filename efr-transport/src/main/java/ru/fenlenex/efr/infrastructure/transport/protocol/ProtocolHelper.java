/*
 * Converts requests, responses and transport envelopes to and from XML strings using the JAXB
 * classes in the generated package. Serializing copies method, URL, status, headers and body from
 * the Spring-style interfaces into the generated objects and marshals them. Deserializing
 * unmarshals the XML and wraps the result in MicroServiceRequestWrapper or
 * MicroServiceResponseWrapper, so both directions carry the same fields. Each call creates a fresh
 * JAXBContext plus a Marshaller or Unmarshaller, and no state is kept between calls.
 */
package ru.fenlenex.efr.infrastructure.transport.protocol;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.springframework.http.HttpHeaders;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceRequest;
import ru.fenlenex.efr.infrastructure.transport.MicroServiceResponse;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HeaderType;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HeadersType;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HttpRequest;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HttpResponse;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.HttpStatusType;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.ObjectFactory;
import ru.fenlenex.efr.infrastructure.transport.protocol.generated.TransportEnvelope;

/**
 * Вспомогательный класс для сериализации и десериализации транспортного протокола
 */
@SuppressWarnings("WeakerAccess")
public class ProtocolHelper {

    /** Сериализация микросервисного запроса в {@linkplain String} */
    public static String serialize(MicroServiceRequest request) throws JAXBException {
        // Serialize
        HttpRequest httpRequest = new HttpRequest();
        // The method is stored by enum name, e.g. "POST"; the request wrapper turns it back with
        // HttpMethod.resolve.
        httpRequest.setMethod(request.getMethod().name());
        // The full URI is stored, host included, because the receiving side reads the destination
        // service from the host.
        httpRequest.setURL(request.getURI().toString());
        HeadersType headers = buildHeaders(request.getHeaders());
        httpRequest.setHeaders(headers);
        httpRequest.setBody(request.getBodyContent());
        return marshall(httpRequest);
    }

    /** Сериализация микросервисного ответа в {@linkplain String} */
    public static String serialize(MicroServiceResponse response) throws JAXBException {
        // getRawStatusCode and getStatusText declare IOException; it is rewrapped as JAXBException
        // so callers handle a single checked exception type.
        try {
            // Serialize
            HttpResponse httpResponse = new HttpResponse();
            HttpStatusType statusType = new HttpStatusType();
            statusType.setCode(response.getRawStatusCode());
            statusType.setValue(response.getStatusText());
            httpResponse.setStatus(statusType);
            HeadersType headers = buildHeaders(response.getHeaders());
            httpResponse.setHeaders(headers);
            httpResponse.setBody(response.getBodyContent());
            return marshall(httpResponse);
        } catch (IOException e) {
            throw new JAXBException(e);
        }
    }

    /** Сериализация транспортного конверта в {@linkplain String} */
    public static String serialize(TransportEnvelope envelope) throws JAXBException {
        return marshall(envelope);
    }

    /** Десериализация транспортного конверта из {@linkplain String} */
    public static TransportEnvelope deserializeEnvelope(String payload) throws JAXBException {
        // The payload's root element is bound as TransportEnvelope, the same type that
        // serialize(TransportEnvelope) writes.
        return unmarshal(payload, TransportEnvelope.class);
    }

    /** Десериализация транспортного запроса из {@linkplain String} */
    public static MicroServiceRequest deserializeRequest(String payload) throws JAXBException {
        // The result is wrapped rather than copied, so URL parsing and method resolution happen
        // later, when the wrapper's getters are called.
        HttpRequest httpRequest = unmarshal(payload, HttpRequest.class);
        return new MicroServiceRequestWrapper(httpRequest);
    }

    /** Десериализация транспортного ответа из {@linkplain String} */
    public static MicroServiceResponse deserializeResponse(String payload) throws JAXBException {
        HttpResponse httpResponse = unmarshal(payload, HttpResponse.class);
        return new MicroServiceResponseWrapper(httpResponse);
    }

    /** Десериализация объекта из {@linkplain String} */
    private static <T> T unmarshal(String data, Class<T> type) throws JAXBException {
        Unmarshaller unmarshaller = getUnmarshaller();
        StringReader reader = new StringReader(data);
        // DTD и внешние сущности отключены
        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
        // The settings apply because unmarshalling reads through the XMLStreamReader created from
        // this factory rather than straight from the StringReader.
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader xmlStreamReader;
        try {
            xmlStreamReader = xmlInputFactory.createXMLStreamReader(reader);
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
        // Unmarshalling with an explicit type binds the root element to that type whatever its
        // element name; getValue then unwraps the JAXBElement.
        JAXBElement<T> jaxbElement = unmarshaller.unmarshal(xmlStreamReader, type);
        return jaxbElement.getValue();
    }

    /** Сериализация объекта в {@linkplain String} */
    private static String marshall(Object object) throws JAXBException {
        Marshaller marshaller = getMarshaller();
        StringWriter writer = new StringWriter();
        marshaller.marshal(object, writer);
        return writer.toString();
    }

    private static Unmarshaller getUnmarshaller() throws JAXBException {
        return getJAXBContext().createUnmarshaller();
    }

    private static Marshaller getMarshaller() throws JAXBException {
        return getJAXBContext().createMarshaller();
    }

    private static JAXBContext getJAXBContext() throws JAXBException {
        // The context is built from the package of the generated ObjectFactory, so all generated
        // classes are known; it is created anew for every marshal or unmarshal.
        return JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
    }

    /** Формирует заголовки */
    private static HeadersType buildHeaders(HttpHeaders httpHeaders) {
        HeadersType headers = new HeadersType();
        // Each value of a multi-valued header becomes its own HeaderType entry with the same name;
        // for example, Accept with two values yields two entries.
        for (Map.Entry<String, List<String>> entry : httpHeaders.entrySet()) {
            for (String value : entry.getValue()) {
                HeaderType header = new HeaderType();
                header.setName(entry.getKey());
                header.setValue(value);
                headers.getHeaders().add(header);
            }
        }
        return headers;
    }
}

package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Корневой элемент конверта с сообщением между микро сервисами.
 *
 * <p>Java class for TransportEnvelopeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "TransportEnvelopeType",
        propOrder = {"mac", "payload"})
@XmlRootElement(name = "TransportEnvelope")
public class TransportEnvelope {

    // MAC and Payload are child elements written in that order, while the four fields below them
    // are attributes of the root element.
    @XmlElement(name = "MAC", required = true)
    protected String mac;

    // Payload is a plain string, so whatever it nests has to be serialized to text before it is
    // set.
    @XmlElement(name = "Payload", required = true)
    protected String payload;

    // None of the attributes is marked required, so each may be null after unmarshalling and is
    // then left out on output.
    @XmlAttribute(name = "SourceService")
    protected String sourceService;

    @XmlAttribute(name = "DestinationService")
    protected String destinationService;

    // Unlike the other XML names this one starts lowercase, and the Java field must keep this
    // exact spelling to match incoming messages.
    @XmlAttribute(name = "correlationId")
    protected String correlationId;

    // The status travels as an attribute, so StatusType has to map to a simple value such as an
    // enum or a string.
    @XmlAttribute(name = "Status")
    protected StatusType status;

    /** Gets the value of the mac property. */
    public String getMAC() {
        return mac;
    }

    /** Sets the value of the mac property. */
    public void setMAC(String value) {
        this.mac = value;
    }

    /** Gets the value of the payload property. */
    public String getPayload() {
        return payload;
    }

    /** Sets the value of the payload property. */
    public void setPayload(String value) {
        this.payload = value;
    }

    /** Gets the value of the sourceService property. */
    public String getSourceService() {
        return sourceService;
    }

    /** Sets the value of the sourceService property. */
    public void setSourceService(String value) {
        this.sourceService = value;
    }

    /** Gets the value of the destinationService property. */
    public String getDestinationService() {
        return destinationService;
    }

    /** Sets the value of the destinationService property. */
    public void setDestinationService(String value) {
        this.destinationService = value;
    }

    /** Gets the value of the correlationId property. */
    public String getCorrelationId() {
        return correlationId;
    }

    /** Sets the value of the correlationId property. */
    public void setCorrelationId(String value) {
        this.correlationId = value;
    }

    /** Gets the value of the status property. */
    public StatusType getStatus() {
        return status;
    }

    /** Sets the value of the status property. */
    public void setStatus(StatusType value) {
        this.status = value;
    }
}

package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Список заголовков HTTP-сообщения.
 *
 * <p>Java class for HeadersType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeadersType", propOrder = {"headers"})
public class HeadersType {

    // JAXB fills this field directly through field access, so it stays null until a Header element
    // is read or getHeaders is called.
    @XmlElement(name = "Header")
    protected List<HeaderType> headers;

    /**
     * Gets the value of the headers property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <code>set</code> method for the headers property.
     *
     * <p>For example, to add a new item, do as follows:
     *
     * <pre>
     *    getHeaders().add(newItem);
     * </pre>
     *
     * <p>Objects of the following type(s) are allowed in the list {@link HeaderType }
     */
    public List<HeaderType> getHeaders() {
        // Lazy creation means callers never get null, and an unused list is never created just to
        // be marshalled empty.
        if (headers == null) {
            headers = new ArrayList<HeaderType>();
        }
        return this.headers;
    }
}

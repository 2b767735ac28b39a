package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Заголовок HTTP-сообщения.
 *
 * <p>Java class for HeaderType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeaderType", propOrder = {"value"})
public class HeaderType {

    // Because of @XmlValue the value is the element text, and the class may hold no child
    // elements, only attributes.
    @XmlValue
    protected String value;

    // The name is written as the Name attribute, next to the text value.
    @XmlAttribute(name = "Name", required = true)
    protected String name;

    /** Gets the value of the value property. */
    public String getValue() {
        return value;
    }

    /** Sets the value of the value property. */
    public void setValue(String value) {
        this.value = value;
    }

    /** Gets the value of the name property. */
    public String getName() {
        return name;
    }

    /** Sets the value of the name property. */
    public void setName(String value) {
        this.name = value;
    }
}

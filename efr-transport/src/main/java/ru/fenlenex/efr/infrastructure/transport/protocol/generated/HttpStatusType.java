package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Статус HTTP ответа: код и текст.
 *
 * <p>Java class for HttpStatusType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HttpStatusType", propOrder = {"value"})
public class HttpStatusType {

    // The reason phrase is written as the element text.
    @XmlValue
    protected String value;

    // Being an int, the code defaults to 0 when never set and is always written.
    @XmlAttribute(name = "Code", required = true)
    protected int code;

    /** Gets the value of the value property. */
    public String getValue() {
        return value;
    }

    /** Sets the value of the value property. */
    public void setValue(String value) {
        this.value = value;
    }

    /** Gets the value of the code property. */
    public int getCode() {
        return code;
    }

    /** Sets the value of the code property. */
    public void setCode(int value) {
        this.code = value;
    }
}

package ru.fenlenex.efr.infrastructure.transport.protocol.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Статус обработки сообщения.
 *
 * <p>Java class for StatusType simple type.
 */
@XmlType(name = "StatusType")
@XmlEnum
public enum StatusType {
    OK,
    ERROR
}

/*
 * Converts between LocalDate and ISO yyyy-MM-dd strings, mapping null or empty input to null.
 */
package ru.fenlenex.efr.common.utilities.rest.converters;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Преобразует дату из строчки yyyy-MM-dd и обратно
 */
public class DateParser {
    public static LocalDate parse(String date) {
        // Malformed non-empty text throws DateTimeParseException rather than returning null.
        return date != null && !date.equals("") ? LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE) : null;
    }

    public static String format(LocalDate date) {
        return date != null ? DateTimeFormatter.ISO_LOCAL_DATE.format(date) : null;
    }
}

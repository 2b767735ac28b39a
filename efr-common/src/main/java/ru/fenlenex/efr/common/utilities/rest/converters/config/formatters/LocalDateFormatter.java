/*
 * Spring formatter that turns request parameter text into a LocalDate and back, passing both
 * directions to DateParser. The locale argument is ignored, so every locale gets the same format.
 */
package ru.fenlenex.efr.common.utilities.rest.converters.config.formatters;

import java.time.LocalDate;
import java.util.Locale;

import org.springframework.format.Formatter;

import ru.fenlenex.efr.common.utilities.rest.converters.DateParser;

/**
 * Форматтер LocalDate для параметров запросов в виде yyyy-MM-dd
 */
public class LocalDateFormatter implements Formatter<LocalDate> {
    @Override
    public LocalDate parse(String text, Locale locale) {
        return DateParser.parse(text);
    }

    @Override
    public String print(LocalDate date, Locale locale) {
        return DateParser.format(date);
    }
}

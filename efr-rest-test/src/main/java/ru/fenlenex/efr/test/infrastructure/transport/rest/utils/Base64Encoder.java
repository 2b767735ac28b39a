/*
 * Serializes the value to JSON with Jackson, takes the UTF-8 bytes and encodes them in the
 * standard Base64 alphabet with padding. One mapper is created per encoder.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Кодирует объект в Base64 от его JSON-представления в UTF-8 (значение заголовка запроса)
 */
public class Base64Encoder {

    private final ObjectMapper mapper = new ObjectMapper();

    public String encode(Object value) {
        try {
            return Base64.getEncoder().encodeToString(mapper.writeValueAsString(value).getBytes(StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            // Serialization failures become an unchecked IllegalArgumentException, so encode
            // declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }
}

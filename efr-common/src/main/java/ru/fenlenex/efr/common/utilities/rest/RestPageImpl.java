/*
 * Lets Jackson rebuild a Spring Data page from JSON by reading only content, page number, size and
 * total. PageImpl derives total pages and the other page fields from those four values.
 */
package ru.fenlenex.efr.common.utilities.rest;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;

/**
 * Страница Spring Data, читаемая из JSON ответа REST-сервиса
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestPageImpl<T> extends PageImpl<T> {

    @JsonCreator
    public RestPageImpl(@JsonProperty("content") List<T> content,
                        @JsonProperty("number") int number,
                        @JsonProperty("size") int size,
                        @JsonProperty("totalElements") long totalElements) {
        // PageRequest rejects a size under 1, so a size of 0 in the JSON becomes a page size of 1
        // instead of failing the read.
        super(content, new PageRequest(number, Math.max(size, 1)), totalElements);
    }
}

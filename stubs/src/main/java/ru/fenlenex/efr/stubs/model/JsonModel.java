// Stand-in: the base of the request/response models of other platform services (not in this project).
package ru.fenlenex.efr.stubs.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * Request or response model of another platform service: it carries whatever JSON properties it is
 * given and writes them back unchanged.
 */
public class JsonModel {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public Object get(String name) {
        return properties.get(name);
    }
}

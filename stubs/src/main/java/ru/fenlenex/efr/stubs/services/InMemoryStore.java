// Stand-in support: the in-memory state of the stand-ins of auth-service, clients-data-service and
// insurance-service, which are not in this project. Items are JSON objects kept in named collections.
package ru.fenlenex.efr.stubs.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

public class InMemoryStore {

    @ResponseStatus(HttpStatus.NOT_FOUND)
    public static class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what + " not found");
        }
    }

    @ResponseStatus(HttpStatus.CONFLICT)
    public static class Conflict extends RuntimeException {
        Conflict(String what) {
            super(what + " exists");
        }
    }

    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    public long nextId() {
        return ids.incrementAndGet();
    }

    private Map<String, Map<String, Object>> collection(String name) {
        return collections.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    /** Stores the item under the id, which it also gets as the property idName. */
    public synchronized Map<String, Object> put(String collection, String idName, Object id, Map<String, Object> item) {
        Map<String, Object> stored = new LinkedHashMap<>(item);
        stored.put(idName, id);
        collection(collection).put(String.valueOf(id), stored);
        return stored;
    }

    /** Stores a new item under a new numeric id; an item with the same value of uniqueName is a conflict. */
    public synchronized Map<String, Object> create(String collection, String idName, Map<String, Object> item, String uniqueName) {
        if (uniqueName != null && item.get(uniqueName) != null
                && !find(collection, existing -> item.get(uniqueName).equals(existing.get(uniqueName))).isEmpty()) {
            throw new Conflict(collection + " " + item.get(uniqueName));
        }
        return put(collection, idName, nextId(), item);
    }

    public synchronized Map<String, Object> get(String collection, Object id) {
        Map<String, Object> item = collection(collection).get(String.valueOf(id));
        if (item == null) {
            throw new NotFound(collection + " " + id);
        }
        return item;
    }

    public synchronized Map<String, Object> update(String collection, Object id, Map<String, Object> changes) {
        Map<String, Object> item = get(collection, id);
        item.putAll(changes);
        return item;
    }

    public synchronized Map<String, Object> remove(String collection, Object id) {
        get(collection, id);
        return collection(collection).remove(String.valueOf(id));
    }

    public synchronized List<Map<String, Object>> find(String collection, Predicate<Map<String, Object>> filter) {
        return collection(collection).values().stream().filter(filter).collect(Collectors.toList());
    }

    public synchronized Map<String, Object> findOne(String collection, Predicate<Map<String, Object>> filter) {
        return find(collection, filter).stream().findFirst().orElseThrow(() -> new NotFound(collection));
    }

    /** Items whose properties equal every non-null value of the example. */
    public static Predicate<Map<String, Object>> matching(Map<String, ?> example) {
        return item -> example == null || example.entrySet().stream()
                .allMatch(entry -> entry.getValue() == null || String.valueOf(entry.getValue()).equals(String.valueOf(item.get(entry.getKey()))));
    }

    public static PageImpl<Map<String, Object>> page(List<Map<String, Object>> items, int page, int size) {
        List<Map<String, Object>> content = new ArrayList<>();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
            content.add(items.get(i));
        }
        return new PageImpl<>(content, new PageRequest(page, size), items.size());
    }

    public synchronized void putContent(String key, byte[] content) {
        contents.put(key, content);
    }

    public synchronized byte[] getContent(String key) {
        byte[] content = contents.get(key);
        if (content == null) {
            throw new NotFound("content " + key);
        }
        return content;
    }

    public synchronized void removeContent(String key) {
        getContent(key);
        contents.remove(key);
    }
}

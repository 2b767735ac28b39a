package ru.fenlenex.efr.infrastructure.transport.client;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.client.AsyncRestOperations;

/**
 * Шаблон для посылки запросов разному микросервису.
 */
public interface MicroServiceTemplate extends AsyncRestOperations {

    /**
     * Создает и выполняет запрос с указанным телом и типом ответа.
     *
     * @param requestEntity запрос
     * @param responseClass ожидаемый класс ответа
     * @return в зависимости от результата, возвращается объект типа напечатанного в responseType, преобразованный из содержимого ответа. Если ответ
     * не содержит контента, то ссылка будет null.
     */
    default <T> ListenableFuture<ResponseEntity<T>> exchange(RequestEntity<?> requestEntity, Class<T> responseClass) {
        // The URL and method come from the entity itself, which also carries headers and body, so
        // nothing needs to be passed twice.
        return exchange(requestEntity.getUrl(), requestEntity.getMethod(), requestEntity, responseClass);
    }

    /**
     * Создает и выполняет запрос с указанным телом и типом ответа.
     *
     * @param requestEntity запрос
     * @param responseType ожидаемый тип ответа
     * @return в зависимости от результата, возвращается объект типа напечатанного в responseType, преобразованный из содержимого ответа. Если ответ
     * не содержит контента, то ссылка будет null.
     */
    default <T> ListenableFuture<ResponseEntity<T>> exchange(RequestEntity<?> requestEntity,
                                                             ParameterizedTypeReference<T> responseType) {
        // Use this overload for generic responses such as lists, whose element type a plain Class
        // cannot express.
        return exchange(requestEntity.getUrl(), requestEntity.getMethod(), requestEntity, responseType);
    }
}

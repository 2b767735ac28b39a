package ru.fenlenex.efr.infrastructure.transport.client;

import java.nio.charset.Charset;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Шаблон для посылки запросов разных микросервисам с разными запросами и ответами.
 *
 * @param <Rq> тип запроса
 * @param <Rs> тип результата
 */
public interface MicroServiceExchangeTemplate<Rq, Rs> {

    /**
     * Every setter returns the template so calls can be chained; exchange must come last to send
     * the accumulated request.
     */
    MicroServiceExchangeTemplate<Rq, Rs> path(String path);

    MicroServiceExchangeTemplate<Rq, Rs> pathVariable(String name, Object value);

    /**
     * Several values for one parameter repeat the same name in the query string.
     */
    MicroServiceExchangeTemplate<Rq, Rs> queryParameter(String param, Object... values);

    MicroServiceExchangeTemplate<Rq, Rs> query(String query);

    MicroServiceExchangeTemplate<Rq, Rs> method(HttpMethod method);

    /**
     * Several values for one header are all attached under the same header name.
     */
    MicroServiceExchangeTemplate<Rq, Rs> header(String headerName, String... headerValues);

    MicroServiceExchangeTemplate<Rq, Rs> accept(MediaType... acceptableMediaTypes);

    MicroServiceExchangeTemplate<Rq, Rs> acceptCharset(Charset... acceptableCharsets);

    MicroServiceExchangeTemplate<Rq, Rs> ifModifiedSince(long ifModifiedSince);

    MicroServiceExchangeTemplate<Rq, Rs> ifNoneMatch(String... ifNoneMatches);

    /**
     * The int type limits a declared body length to Integer.MAX_VALUE bytes.
     */
    MicroServiceExchangeTemplate<Rq, Rs> contentLength(int contentLength);

    MicroServiceExchangeTemplate<Rq, Rs> contentType(MediaType contentType);

    /**
     * Создает и выполняет запрос с указанным телом и типом ответа.
     *
     * @param requestBody запрос
     * @param responseType ожидаемый тип ответа
     * @return в зависимости от результата, возвращается объект типа напечатанного в responseType, преобразованный из содержимого ответа. Если ответ
     * не содержит контента, то ссылка будет null.
     */
    ListenableFuture<ResponseEntity<Rs>> exchange(Rq requestBody, ParameterizedTypeReference<Rs> responseType);

    /**
     * Создает и выполняет запрос без тела с указанным типом ответа.
     *
     * @param responseType ожидаемый тип ответа
     * @return в зависимости от результата, возвращается объект типа напечатанного в responseType, преобразованный из содержимого ответа. Если ответ
     * не содержит контента, то ссылка будет null.
     */
    ListenableFuture<ResponseEntity<Rs>> exchange(ParameterizedTypeReference<Rs> responseType);

}

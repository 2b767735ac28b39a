/*
 * Wraps a pending asynchronous REST call so a caller can block for the response body, sending any
 * failure through a supplied error handler.
 */
package ru.fenlenex.efr.common.utilities.rest.client;

import java.util.concurrent.TimeUnit;

import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.common.RestResultErrorHandler;

public class ClientRestResult<T> {

    private static final String ERROR_INVALID_HANDLER =
            "Обработчик ошибок должен сгенерировать exception";

    private ListenableFuture<ResponseEntity<T>> future;

    private RestResultErrorHandler errorHandler;


    public ClientRestResult(ListenableFuture<ResponseEntity<T>> future, RestResultErrorHandler errorHandler) {
        this.future = future;
        this.errorHandler = errorHandler;
    }


    public T get(long timeoutInSeconds) throws RestClientException {
        try {
            // A timeout, an interrupt, a failed call or a null response entity all end up in the
            // catch below.
            return future.get(timeoutInSeconds, TimeUnit.SECONDS).getBody();
        } catch (Exception e) {
            // обработчик обязан генерировать исключения
            // иначе выбрасывается дефолтное исключение
            errorHandler.handle(e);
            // Reached only if the handler returns instead of throwing, so the caller still gets a
            // checked exception and never a silent null.
            throw new RestClientException(ERROR_INVALID_HANDLER);
        }
    }

}

package ru.fenlenex.efr.infrastructure.transport.client;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.ListenableFutureAdapter;
import org.springframework.web.client.RestClientException;

/**
 * Обещание получения результата от удаленного сервиса.
 *
 * @param <T> тип ответа
 */
public final class ResponsePromise<T> {

    /**
     * The body is extracted only on demand, so the full entity with status and headers stays
     * available underneath.
     */
    private final ListenableFuture<ResponseEntity<T>> future;

    private ResponsePromise(ListenableFuture<ResponseEntity<T>> future) {
        this.future = future;
    }

    /**
     * Создает {@link ResponsePromise} по {@link ListenableFuture} фьючеру, содержащему ответ от удаленного сервиса.
     *
     * @param future {@link ListenableFuture}, содержащий ответ.
     * @return {@link ResponsePromise} для полученного фьючера.
     */
    public static <T> ResponsePromise<T> of(ListenableFuture<ResponseEntity<T>> future) {
        return new ResponsePromise<>(future);
    }

    /**
     * Возвращает {@link ListenableFuture} для создания реактивных подписок на результат выполнения запроса.
     *
     * @return {@link ListenableFuture} для создания реактивных подписок
     */
    public ListenableFuture<T> asListenableFuture() {
        return new ListenableFutureAdapter<T, ResponseEntity<T>>(future) {

            @Override
            protected T adapt(ResponseEntity<T> adapteeResult) {
                // Only the body is passed on; status and headers are dropped, and an empty
                // response yields null.
                return adapteeResult.getBody();
            }
        };
    }

    /**
     * Синхронно ждет получения ответа от удаленного сервиса в течении заданного времени.<br/>
     * Если сервис вернул ошибку, то результатом будет исключение вида <code>Http[Client/Server]ErrorException</code>.<br/>
     * Если во время выполнения запроса произошла ошибка, то результатом выполнения будет соответствующее исключение.
     *
     * @param timeout   таймаут ожидания получения результата запроса
     * @param timeUnit  единица измерения таймаута
     * @return ответ
     * @throws TimeoutErrorHttpException   если по таймауту ответ не получен
     * @throws RestClientException   если во время получения ответа произошла ошибка
     */
    public T get(long timeout, TimeUnit timeUnit) {

        try {
            return future.get(timeout, timeUnit).getBody();
        } catch (TimeoutException exception) {
            // The message includes both amount and unit, for example "Таймаут (5 SECONDS)", so
            // logs show which limit expired.
            throw new TimeoutErrorHttpException("Таймаут (" + timeout + " " + timeUnit + ") при получении ответа.", exception);
        } catch (Exception e) {
            // ExecutionException wraps the real failure. HTTP errors raised while handling the
            // response are rethrown unwrapped, so callers can catch the specific subclass
            // directly.
            if (e.getCause() instanceof RestClientException) {
                throw (RestClientException) e.getCause();
            }
            else {
                // Anything else, including an interrupted wait, is wrapped in a generic
                // RestClientException with the original as cause.
                throw new RestClientException("Ошибка обработки запроса.", e);
            }
        }
    }

    /**
     * Синхронно ждет получения ответа от удаленного сервиса в течении заданного времени.<br/>
     * Если сервис вернул ошибку, то результатом будет исключение вида <code>Http[Client/Server]ErrorException</code>.<br/>
     * Если во время выполнения запроса произошла ошибка, то результатом выполнения будет соответствующее исключение.
     *
     * @param timeoutInSeconds таймаут ожидания получения результата запроса в секундах
     * @return ответ
     * @throws TimeoutErrorHttpException   если по таймауту ответ не получен
     * @throws RestClientException   если во время получения ответа произошла ошибка
     */
    public T get(long timeoutInSeconds) {
        // Convenience overload: the timeout is always interpreted in seconds.
        return this.get(timeoutInSeconds, TimeUnit.SECONDS);
    }

}

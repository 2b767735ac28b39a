package ru.fenlenex.efr.test.infrastructure.transport.rest;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.client.HttpStatusCodeException;

import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.test.infrastructure.transport.rest.utils.Base64Encoder;

/**
 * Класс-обертка для выполнения REST-запросов в модульных тестах. Объект данного типа призван заменить
 * возможности класс {@link org.springframework.web.client.RestTemplate} для удобства использования этих
 * возможностей внутри тестов.
 * <p>
 * Для получения экземпляра данного класса необходимо использовать {@link MockRestRule#init()} метод. Этот метод
 * вернет экземпляр данного класса, который в дальнейшем можно будет использовать для выполнения запросов. Пример
 * правильного использования данного класса можно посмотреть в коде ниже:
 * <pre>
 * public class MyTest {
 *   &#64;Rule
 *   public MockRestRule mockRest = new MockRestRule(() -> {
 *     return createTransport();
 *   }, () -> {
 *     return createTransport();
 *   });
 *   &#64;Test
 *   public void test() {
 *     mockRest.init().post(new RequestPayload<>(), String.class);
 *   }
 * }
 * </pre>
 * <p>
 * Для создания запросов данный класс содержит соответствующие методы. Если через экземпляр данного класса
 * необходимо выполнить несколько запросов, то необходимо перед каждым запросом вызывать {@link MockRestRule#init()}
 * метод, например, так:
 * <pre>
 * public class MyTest {
 *   &#64;Rule
 *   public MockRestRule mockRest = new MockRestRule(() -> {
 *     return createTransport();
 *   }, () -> {
 *     return createTransport();
 *   });
 *   &#64;Test
 *   public void test() {
 *     mockRest.init().get(String.class).andExpect((result) -> {
 *       assertEquals(result.getResponse().getBody(), "Read");
 *     });
 *     mockRest.init().post(new RequestPayload<>(), String.class).andExpect((result) -> {
 *       assertEquals(result.getResponse().getBody(), "Post");
 *     });
 *   }
 * }
 * </pre>
 * <p>
 * После вызова выполнения запроса в таком классе генерируется объект {@link ResultActions}, который предназначен
 * для описания всех действий по результату запроса. В объекте {@link ResultActions} содержится метод для валидации
 * результата {@link ResultActions#andExpect(ResultMatcher)}, в который передается экземпляр {@link ResultMatcher},
 * содержащий логику валидации результата запроса.
 *
 * @see ResultActions
 * @see ResultMatcher
 * @see Matcher
 * @see MockRestRule
 */
public class MockRest {

    /**
     * Seconds to wait on the response future; perform restores this after every request.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    private final Transport transport;
    /**
     * Turns HTTP error statuses into ordinary results so tests can assert on 4xx and 5xx answers.
     */
    private final StatusCodeErrorProcessor statusCodeErrorProcessor = new StatusCodeErrorProcessor();

    /**
     * Headers accumulate across calls to header, accept and the like until the next request clears
     * them.
     */
    private final HttpHeaders headers;
    private long timeoutSeconds = DEFAULT_TIMEOUT;

    /**
     * Конструктор
     *
     * @param transport {@link Transport} объект для выполнения запросов
     */
    public MockRest(Transport transport) {
        this.headers = new HttpHeaders();
        this.transport = transport;
    }

    /**
     * Установка таймаута для ожидания результата от запроса. По умолчанию устанавливается 10 секунд;
     * после каждого запроса значение сбрасывается к значению по умолчанию.
     *
     * @param timeoutSeconds время ожидания в секундах
     * @return {@link MockRest} текущий объект
     */
    public MockRest setTimeoutInSeconds(long timeoutSeconds) {
        // Applies only to the next request; perform resets it to DEFAULT_TIMEOUT afterwards, even
        // if the request fails.
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    //<editor-fold desc="Build REST URIs">

    /**
     * Установка пути для сконфигурированного в {@link Transport} построителя URI
     *
     * @param path строчка представляющая путь
     * @return текущий {@link MockRest} обьект
     */
    public MockRest path(String path) {
        // Modifies the builder owned by the transport, so path, param, variable and query calls
        // are shared by everything using that transport until the next request resets it.
        transport.getUriBuilder().path(path);
        return this;
    }

    /**
     * Установка параметра для сконфигурированного в {@link Transport} построителя URI
     *
     * @param name  наименовение параметра
     * @param value значение параметра
     * @return текущий {@link MockRest} обьект
     */
    public MockRest param(String name, Object... value) {
        transport.getUriBuilder().param(name, value);
        return this;
    }

    /**
     * Установка переменной для сконфигурированного в {@link Transport} построителя URI
     *
     * @param name  наименование переменной
     * @param value значение переменной
     * @return текущий {@link MockRest} обьект
     */
    public MockRest variable(String name, Object value) {
        transport.getUriBuilder().variable(name, value);
        return this;
    }

    /**
     * Установка строки запроса для сконфигурированного в {@link Transport} построителя URI
     *
     * @param query строка запроса
     * @return текущий {@link MockRest} обьект
     */
    public MockRest query(String query) {
        transport.getUriBuilder().query(query);
        return this;
    }
    //</editor-fold>

    private <RQ, RS> ResultActions<RS> perform(RequestEntityBuilder<RQ> requestEntityBuilder,
                                               ResponseType<RS> responseType) throws Exception {
        // Only checked when assertions are enabled; otherwise a null type fails later inside
        // execute.
        assert (responseType != null);

        try {
            // The URI is built before the builder is reset, so the collected path and parameters
            // are captured first.
            URI uri = transport.getUriBuilder().build();
            transport.resetUriBuilder();
            // The entity builder receives the finished URI; the lambdas read the shared headers at
            // this moment, before reset clears them.
            RequestEntity<RQ> entity = requestEntityBuilder.build(uri);
            return new RestResultActions<>(execute(transport, entity, responseType));
        } finally {
            // In finally, so a failed or timed-out request still restores the timeout and headers.
            reset();
        }
    }

    /**
     * Does not touch the URI builder; perform resets that separately, and only after a successful
     * build.
     */
    private void reset() {
        timeoutSeconds = DEFAULT_TIMEOUT;
        headers.clear();
    }

    //<editor-fold desc="HTTP методы">

    /**
     * HTTP GET метод
     *
     * @param responseType класс результата
     * @param <RS>         шаблон результата
     * @return {@link ResultActions} объект
     */
    public <RS> ResultActions<RS> get(Class<RS> responseType) throws Exception {
        return perform(uri -> new RequestEntity<>(headers, HttpMethod.GET, uri), new ResponseType<>(responseType));
    }

    /**
     * HTTP GET метод
     *
     * @param responseType класс результата
     * @param <RS>         шаблон результата
     * @return {@link ResultActions} объект
     */
    public <RS> ResultActions<RS> get(ParameterizedTypeReference<RS> responseType) throws Exception {
        return perform(uri -> new RequestEntity<>(headers, HttpMethod.GET, uri), new ResponseType<>(responseType));
    }

    /**
     * HTTP DELETE метод
     *
     * @return {@link ResultActions} объект
     */
    public ResultActions<Void> delete() throws Exception {
        return perform(uri -> new RequestEntity<>(headers, HttpMethod.DELETE, uri), new ResponseType<>(Void.class));
    }

    /**
     * HTTP OPTIONS метод
     *
     * @return {@link ResultActions} объект
     */
    public ResultActions<Void> options() throws Exception {
        return perform(uri -> new RequestEntity<>(headers, HttpMethod.OPTIONS, uri), new ResponseType<>(Void.class));
    }

    /**
     * HTTP POST метод.
     *
     * @return {@link ResultActions} объект
     */
    public ResultActions<Void> post() throws Exception {
        // The null body sends a POST with no content; the overload with a type still does the
        // same.
        return perform(uri -> new RequestEntity<>(null, headers, HttpMethod.POST, uri), new ResponseType<>(Void.class));
    }

    /**
     * HTTP POST метод.
     *
     * @param responseType класс результата
     * @param <RS>         шаблон результата
     * @return {@link ResultActions} объект
     */
    public <RS> ResultActions<RS> post(Class<RS> responseType) throws Exception {
        return perform(uri -> new RequestEntity<>(null, headers, HttpMethod.POST, uri), new ResponseType<>(responseType));
    }

    /**
     * HTTP POST метод.
     *
     * @param <RQ>         шаблон тела запроса
     * @param <RS>         шаблон результата
     * @param body         тело запроса
     * @param responseType класс результата
     * @return {@link ResultActions} объект
     */
    public <RQ, RS> ResultActions<RS> post(RQ body, Class<RS> responseType) throws Exception {
        return perform(uri -> new RequestEntity<>(body, headers, HttpMethod.POST, uri), new ResponseType<>(responseType));
    }

    /**
     * HTTP POST метод.
     *
     * @param <RQ>         шаблон тела запроса
     * @param <RS>         шаблон результата
     * @param body         тело запроса
     * @param responseType класс результата
     * @return {@link ResultActions} объект
     */
    public <RQ, RS> ResultActions<RS> post(RQ body, ParameterizedTypeReference<RS> responseType) throws Exception {
        return perform(uri -> new RequestEntity<>(body, headers, HttpMethod.POST, uri), new ResponseType<>(responseType));
    }

    /**
     * HTTP PUT тип запроса
     *
     * @param <RQ>         шаблон входных параметров
     * @param <RS>         шаблон результата
     * @param body         входные параметры
     * @param responseType тип результата
     * @return {@link ResultActions} объект
     * @throws Exception ошибка выполнения запроса
     */
    public <RQ, RS> ResultActions<RS> put(RQ body, Class<RS> responseType) throws Exception {
        return perform(uri -> new RequestEntity<>(body, headers, HttpMethod.PUT, uri), new ResponseType<>(responseType));
    }

    /**
     * HTTP PUT тип запроса
     *
     * @param <RQ>         шаблон входных параметров
     * @param <RS>         шаблон результата
     * @param body         входные параметры
     * @param responseType тип результата
     * @return {@link ResultActions} объект
     * @throws Exception ошибка выполнения запроса
     */
    public <RQ, RS> ResultActions<RS> put(RQ body, ParameterizedTypeReference<RS> responseType) throws Exception {
        return perform(uri -> new RequestEntity<>(body, headers, HttpMethod.PUT, uri), new ResponseType<>(responseType));
    }
    //</editor-fold>

    //<editor-fold desc="Инкапсуляция выполнения запроса">
    private <RQ, RS> RestResult<RS> execute(Transport transport,
                                            RequestEntity<RQ> requestEntity,
                                            ResponseType<RS> responseType) throws Exception {
        // Error statuses thrown by the template become results here; any other exception
        // propagates to the test.
        try {
            return executeInternal(transport, requestEntity, responseType);
        } catch (HttpStatusCodeException e) {
            return statusCodeErrorProcessor.processStatusCodeError(e, responseType);
        }
    }

    private <RQ, RS> RestResult<RS> executeInternal(Transport transport,
                                                    RequestEntity<RQ> requestEntity,
                                                    ResponseType<RS> responseType) throws Exception {
        // Waits on the asynchronous exchange for at most timeoutSeconds; a timeout surfaces as
        // TimeoutException.
        try {
            return new DefaultRestResult<>(
                exchange(transport.getTemplate(), requestEntity, responseType).get(timeoutSeconds, TimeUnit.SECONDS)
            );
        } catch (ExecutionException e) {
            // Unwraps the future's failure so an HttpStatusCodeException reaches the catch in
            // execute. A cause that is an Error rather than an Exception fails this cast.
            throw (Exception) e.getCause();
        } catch (Exception e) {
            // Other failures, including timeout and interruption, are printed and rethrown
            // unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    private <T> ListenableFuture<ResponseEntity<T>> exchange(MicroServiceTemplate microServiceTemplate,
                                                             RequestEntity<?> requestEntity,
                                                             ResponseType<T> responseType) {
        // Chooses the template overload matching how ResponseType was constructed; exactly one of
        // the two fields is set.
        return responseType.isSimpleType()
            ? microServiceTemplate.exchange(requestEntity, responseType.getSimpleType())
            : microServiceTemplate.exchange(requestEntity, responseType.getParameterizedType());
    }
    //</editor-fold>

    //<editor-fold desc="Set Content Headers">

    /**
     * Возможность установления произвольного заголовка
     *
     * @param name  имя заголовка
     * @param value значение заголовка
     * @return {@link MockRest} текущий обьект
     */
    public MockRest header(String name, String... value) {
        // Adds rather than replaces, so repeated calls with the same name send several values; an
        // empty array adds nothing.
        for (String val : value)
            headers.add(name, val);
        return this;
    }

    /**
     * Установка произвольного заголовка, значение которого будет переведено в Base64
     *
     * @param headerName  имя заголовка
     * @param headerValue значение заголовка
     * @return {@link MockRest} текущий обьект
     */
    public MockRest encodedHeader(String headerName, Object... headerValue) {
        Base64Encoder encoder = new Base64Encoder();
        // Each value is encoded separately and added as its own header value.
        Arrays.stream(headerValue).forEach(val -> headers.add(headerName, encoder.encode(val)));
        return this;
    }

    /**
     * {@link HttpHeaders#setContentType(MediaType)}
     *
     * @return {@link MockRest} текущий обьект
     */
    public MockRest setContentType(MediaType contentType) {
        // Same effect as contentType; the later call wins.
        headers.setContentType(contentType);
        return this;
    }

    /**
     * {@link HttpHeaders#setAccept(java.util.List)}
     *
     * @param acceptableMediaTypes тип данных
     * @return {@link MockRest} текущий обьект
     */
    public MockRest accept(MediaType... acceptableMediaTypes) {
        // Replaces any Accept values set before, unlike header which appends.
        headers.setAccept(Arrays.asList(acceptableMediaTypes));
        return this;
    }

    /**
     * {@link HttpHeaders#setAcceptCharset(java.util.List)}
     *
     * @return {@link MockRest} текущий обьект
     */
    public MockRest acceptCharset(Charset... acceptableCharsets) {
        headers.setAcceptCharset(Arrays.asList(acceptableCharsets));
        return this;
    }

    /**
     * {@link HttpHeaders#setContentLength(long)}
     *
     * @return {@link MockRest} текущий обьект
     */
    public MockRest contentLength(long contentLength) {
        headers.setContentLength(contentLength);
        return this;
    }

    /**
     * {@link HttpHeaders#setContentType(MediaType)}
     *
     * @return {@link MockRest} текущий обьект
     */
    public MockRest contentType(MediaType contentType) {
        headers.setContentType(contentType);
        return this;
    }

    //</editor-fold>

    private interface RequestEntityBuilder<T> {

        RequestEntity<T> build(URI uri);

    }
}

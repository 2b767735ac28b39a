/*
 * Calls a remote settings service over HTTP to create, delete, edit, read and page through
 * settings, and to read a setting's value. Each operation has three layers: a blocking method that
 * waits on a promise with a timeout, an asynchronous overload that wraps a future in a
 * ResponsePromise, and a private *Internal method that builds the request. That builder checks
 * required arguments, gets an exchange template from the factory for applicationName, sets the
 * path with its {basePath} and optional {key} variables, then chooses the HTTP method and sends.
 * The factory, application name and basePath are fixed at construction and shared by every call.
 */
package ru.fenlenex.efr.settings.client;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;

import ru.fenlenex.efr.common.utilities.rest.RestPageImpl;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.infrastructure.transport.client.ResponsePromise;
import ru.fenlenex.efr.settings.model.Setting;
import ru.fenlenex.efr.settings.model.SettingValue;

/**
 * Клиент сервиса настроек
 *
 */
public class SettingsClient {

    /*
     * Название приложения-сервиса, предоставляющего данный сервис.
     */
    public static final String DEFAULT_APPLICATION_NAME = "common-settings-app";

    /**
     * Format arguments are the missing parameter's name, then the public operation's name. For
     * example, ("key", "getSetting") names both in the message.
     */
    private static final String REQUIRED_PARAM_ERROR = "Не указан обязательный параметр '%s' при вызове %s";

    /**
     * Every request path starts with this placeholder, and each builder fills it from the basePath
     * field through pathVariable("basePath", basePath).
     */
    private static final String PATH_PREFIX_MASK = "{basePath}";

    private final MicroServiceExchangeTemplateFactory microServiceExchangeTemplateFactory;
    /**
     * Passed to factory.service(...) on every call to select the target service.
     */
    private final String applicationName;
    /**
     * Not validated here: whatever the caller passes, including null or empty, becomes the
     * {basePath} path variable on every request.
     */
    private final String basePath;

    public SettingsClient(MicroServiceExchangeTemplateFactory microServiceExchangeTemplateFactory,
                          String basePath) {
        // Delegates with DEFAULT_APPLICATION_NAME, so only basePath varies for callers of this
        // constructor.
        this(microServiceExchangeTemplateFactory, DEFAULT_APPLICATION_NAME, basePath);
    }

    public SettingsClient(MicroServiceExchangeTemplateFactory microServiceExchangeTemplateFactory,
                          String applicationName, String basePath) {
        this.microServiceExchangeTemplateFactory = microServiceExchangeTemplateFactory;
        this.applicationName = applicationName;
        this.basePath = basePath;
    }

    /**
     * Создать настройку
     *
     * @param setting Параметры настройки
     * @param timeout Максимальное допустимое время ожидания
     * @return Созданная настройка
     */
    public Setting createSetting(Setting setting, long timeout) {
        // Blocking form: builds the same request as the async overload, then waits on the promise
        // for up to timeout.
        return createSetting(setting).get(timeout);
    }

    /**
     * Создать настройку
     *
     * @param setting Параметры настройки
     * @return Созданная настройка
     */
    public ResponsePromise<Setting> createSetting(Setting setting) {
        // A null argument makes createSettingInternal throw IllegalArgumentException here,
        // synchronously, rather than failing the returned promise.
        return ResponsePromise.of(createSettingInternal(setting));
    }

    private ListenableFuture<ResponseEntity<Setting>> createSettingInternal(Setting setting) {
        // The check comes before the factory is touched, so no template is obtained and no request
        // is sent for invalid input.
        if(setting == null) {
            throw new IllegalArgumentException(String.format(REQUIRED_PARAM_ERROR, "setting", "createSetting"));
        }

        MicroServiceExchangeTemplate<Setting, Setting> serviceExchangeTemplate = microServiceExchangeTemplateFactory.service(applicationName);
        // The path and its variables are set on the template before the method and exchange, and
        // the exchange is the last step that sends the request.
        serviceExchangeTemplate
                .path(cutComments(PATH_PREFIX_MASK + "/settings"))
                .pathVariable("basePath", basePath);
        // POST with the given setting as the request body; the response body is read as a Setting.
        return serviceExchangeTemplate
                .method(HttpMethod.POST)
                .exchange(setting, new ParameterizedTypeReference<Setting>() {});
    }

    /**
     * Удалить настройку
     *
     * @param key     Ключ настройки
     * @param timeout Максимальное допустимое время ожидания
     */
    public Void deleteSetting(String key, long timeout) {
        // Returns whatever the promise yields for a Void response after waiting up to timeout.
        return deleteSetting(key).get(timeout);
    }

    /**
     * Удалить настройку
     *
     * @param key Ключ настройки
     */
    public ResponsePromise<Void> deleteSetting(String key) {
        return ResponsePromise.of(deleteSettingInternal(key));
    }

    private ListenableFuture<ResponseEntity<Void>> deleteSettingInternal(String key) {
        if(key == null) {
            throw new IllegalArgumentException(String.format(REQUIRED_PARAM_ERROR, "key", "deleteSetting"));
        }

        MicroServiceExchangeTemplate<Void, Void> serviceExchangeTemplate = microServiceExchangeTemplateFactory.service(applicationName);
        // Both {basePath} and {key} are bound; key was checked for null above, so the variable is
        // never null.
        serviceExchangeTemplate
                .path(cutComments(PATH_PREFIX_MASK + "/settings/{key}"))
                .pathVariable("basePath", basePath)
                .pathVariable("key", key);
        // No body is sent; the exchange overload takes only the response type.
        return serviceExchangeTemplate
                .method(HttpMethod.DELETE)
                .exchange(new ParameterizedTypeReference<Void>() {});
    }

    /**
     * Изменить настройку
     *
     * @param key     Ключ настройки
     * @param setting Новые параметры настройки
     * @param timeout Максимальное допустимое время ожидания
     */

    public Setting editSetting(String key, Setting setting, long timeout) {
        return editSetting(key, setting).get(timeout);
    }

    /**
     * Изменить настройку
     *
     * @param key     Ключ настройки
     * @param setting Новые параметры настройки
     */

    public ResponsePromise<Setting> editSetting(String key, Setting setting) {
        return ResponsePromise.of(editSettingInternal(key, setting));
    }

    private ListenableFuture<ResponseEntity<Setting>> editSettingInternal(String key, Setting setting) {
        // key is checked before setting, so when both are null the message names key.
        if(key == null) {
            throw new IllegalArgumentException(String.format(REQUIRED_PARAM_ERROR, "key", "editSetting"));
        }

        if(setting == null) {
            throw new IllegalArgumentException(String.format(REQUIRED_PARAM_ERROR, "setting", "editSetting"));
        }

        MicroServiceExchangeTemplate<Setting, Setting> serviceExchangeTemplate = microServiceExchangeTemplateFactory.service(applicationName);
        serviceExchangeTemplate
                .path(cutComments(PATH_PREFIX_MASK + "/settings/{key}"))
                .pathVariable("basePath", basePath)
                .pathVariable("key", key);
        // PUT to the same per-key path that delete and get use, with the new setting as body.
        return serviceExchangeTemplate
                .method(HttpMethod.PUT)
                .exchange(setting, new ParameterizedTypeReference<Setting>() {});
    }

    /**
     * Возвращает информацию о настройке по ключу
     *
     * @param key     Ключ настройки
     * @param timeout Максимальное допустимое время ожидания
     */
    public Setting getSetting(String key, long timeout) {
        return getSetting(key).get(timeout);
    }

    /**
     * Возвращает информацию о настройке по ключу
     *
     * @param key Ключ настройки
     */
    public ResponsePromise<Setting> getSetting(String key) {
        return ResponsePromise.of(getSettingInternal(key));
    }

    private ListenableFuture<ResponseEntity<Setting>> getSettingInternal(String key) {
        if(key == null) {
            throw new IllegalArgumentException(String.format(REQUIRED_PARAM_ERROR, "key", "getSetting"));
        }

        // The Void request type means GET sends no body; the response is read as a Setting.
        MicroServiceExchangeTemplate<Void, Setting> serviceExchangeTemplate = microServiceExchangeTemplateFactory.service(applicationName);
        serviceExchangeTemplate
                .path(cutComments(PATH_PREFIX_MASK + "/settings/{key}"))
                .pathVariable("basePath", basePath)
                .pathVariable("key", key);
        return serviceExchangeTemplate
                .method(HttpMethod.GET)
                .exchange(new ParameterizedTypeReference<Setting>() {});
    }

    /**
     * Возвращает значение настройки по ключу
     *
     * @param key     Ключ настройки
     * @param timeout Максимальное допустимое время ожидания
     */
    public SettingValue getSettingValue(String key, long timeout) {
        return getSettingValue(key).get(timeout);
    }

    /**
     * Возвращает значение настройки по ключу
     *
     * @param key Ключ настройки
     */
    public ResponsePromise<SettingValue> getSettingValue(String key) {
        return ResponsePromise.of(getSettingValueInternal(key));
    }

    private ListenableFuture<ResponseEntity<SettingValue>> getSettingValueInternal(String key) {
        if(key == null) {
            throw new IllegalArgumentException(String.format(REQUIRED_PARAM_ERROR, "key", "getSettingValue"));
        }

        MicroServiceExchangeTemplate<Void, SettingValue> serviceExchangeTemplate = microServiceExchangeTemplateFactory.service(applicationName);
        // The same per-key path as getSetting plus a "/value" suffix, which returns a SettingValue
        // instead of the full Setting.
        serviceExchangeTemplate
                .path(cutComments(PATH_PREFIX_MASK + "/settings/{key}/value"))
                .pathVariable("basePath", basePath)
                .pathVariable("key", key);
        return serviceExchangeTemplate
                .method(HttpMethod.GET)
                .exchange(new ParameterizedTypeReference<SettingValue>() {});
    }

    /**
     * Возвращает список настроек
     *
     * @param pageable Параметры запроса
     * @param timeout  Максимальное допустимое время ожидания
     */
    public RestPageImpl<Setting> listSettings(Pageable pageable, long timeout) {
        return listSettings(pageable).get(timeout);
    }

    /**
     * Возвращает список настроек
     *
     * @param pageable Параметры запроса
     */
    public ResponsePromise<RestPageImpl<Setting>> listSettings(Pageable pageable) {
        return ResponsePromise.of(listSettingsInternal(pageable));
    }

    private ListenableFuture<ResponseEntity<RestPageImpl<Setting>>> listSettingsInternal(Pageable pageable) {
        if(pageable == null) {
            throw new IllegalArgumentException(String.format(REQUIRED_PARAM_ERROR, "pageable", "listSettings"));
        }

        MicroServiceExchangeTemplate<Void, RestPageImpl<Setting>> serviceExchangeTemplate = microServiceExchangeTemplateFactory.service(applicationName);
        // The collection path, shared with createSetting; here it is reached with GET instead of
        // POST.
        serviceExchangeTemplate
                .path(cutComments(PATH_PREFIX_MASK + "/settings"))
                .pathVariable("basePath", basePath);
        // Query parameters for paging and sorting are added after the path and before the
        // exchange.
        addPageableParams(serviceExchangeTemplate, pageable);
        return serviceExchangeTemplate
                .method(HttpMethod.GET)
                .exchange(new ParameterizedTypeReference<RestPageImpl<Setting>>() {});
    }

    /**
     * Отрезает от пути символ (#) и всё, что за ним идёт
     *
     * @param path внутренний путь метода сервиса
     * @return оригинальный путь, но без символа (#) и всего, что за ним идёт
     */
    private static String cutComments(String path) {
        // The split limit of 2 keeps only the text before the first '#'. For example,
        // "{basePath}/settings#a#b" gives "{basePath}/settings". A path without '#' comes back
        // whole, which is what happens to every path built in this class.
        return path.split("#", 2)[0];
    }

    /**
     * The template is a raw type so one helper serves any request and response generics; the
     * queryParameter calls are then unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static void addPageableParams(MicroServiceExchangeTemplate serviceExchangeTemplate, Pageable pageable) {
        if (pageable != null) {
            // The page index and page size are copied from Pageable as the "page" and "size"
            // parameters.
            serviceExchangeTemplate.queryParameter("page", pageable.getPageNumber());
            serviceExchangeTemplate.queryParameter("size", pageable.getPageSize());

            Sort sort = pageable.getSort();
            if (sort != null) {
                // Sort property names are collected in the order the Sort iterates them.
                List<String> sortParams = new ArrayList<>();
                for (Sort.Order next : sort) {
                    sortParams.add(next.getProperty());
                }
                // An empty sort adds no "sort" parameter at all.
                if (!sortParams.isEmpty()) {
                    // Only the direction of the first property is appended after all the names.
                    // For example, name ascending then created descending gives
                    // sort=name,created,ASC.
                    sortParams.add(sort.getOrderFor(sortParams.get(0)).getDirection().name());
                    serviceExchangeTemplate.queryParameter("sort", String.join(",", sortParams));
                }
            }
        }
    }
}

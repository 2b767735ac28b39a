/*
 * Exposes the settings REST endpoints under a configurable base path and wraps each call to a
 * Delegate in operation logging. Every handler starts a log entry and fills in its key,
 * description, mode and formatted parameters. It then calls the matching Delegate method and
 * records a state taken from the response status, or SYSTEM_ERROR when an exception is thrown. A
 * finally block writes the entry with its duration. The Delegate does the actual work, and Config
 * supplies the base path.
 */
package ru.fenlenex.efr.common.settings.controllers;

import java.util.Calendar;

import javax.validation.Valid;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationMode;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationState;
import ru.fenlenex.efr.infrastructure.logging.api.services.OperationLogService;
import ru.fenlenex.efr.settings.model.Setting;
import ru.fenlenex.efr.settings.model.SettingValue;

/**
 * The class-level prefix is a SpEL expression resolved from the basePath property of the bean
 * named settingsApiConfig, so every path constant below is mounted under that value.
 */
@RestController()
@RequestMapping(value = "#{settingsApiConfig.basePath}")
public class SettingsApi {

    /**
     * Operation keys in the log use this literal placeholder instead of the resolved base path,
     * e.g. {basePath}/settings/{key}, so a log key stays the same whatever base path is
     * configured.
     */
    public static final String PATH_PREFIX_MASK = "{basePath}";

    /**
     * Several of these constants share a path and differ only in the HTTP method of their handler;
     * SettingsController also expands EDIT_SETTING_PATH to build the Location header of a created
     * setting.
     */
    public static final String LIST_SETTINGS_PATH = "/settings";
    public static final String CREATE_SETTING_PATH = "/settings";
    public static final String DELETE_SETTING_PATH = "/settings/{key}";
    public static final String EDIT_SETTING_PATH = "/settings/{key}";
    public static final String GET_SETTING_PATH = "/settings/{key}";
    public static final String GET_SETTING_VALUE_PATH = "/settings/{key}/value";

    /**
     * Performs the work behind every endpoint; this class only adds logging around each call and
     * passes the delegate's response or exception through unchanged.
     */
    private final Delegate delegate;

    private final OperationLogService operationLogService;

    public SettingsApi(Delegate delegate, OperationLogService operationLogService) {
        this.delegate = delegate;
        this.operationLogService = operationLogService;
    }

    @RequestMapping(value = CREATE_SETTING_PATH,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.POST)
    public ResponseEntity<Setting> createSetting(@Valid @RequestBody Setting setting,
                                                 BindingResult bindingResult) throws Exception {
        // writeLog measures the duration from this entry's log date, so the measured time covers
        // parameter formatting as well as the delegate call.
        OperationLogEntry operationLogEntry = operationLogService.startLogging();
        operationLogEntry.setOperationKey(PATH_PREFIX_MASK + CREATE_SETTING_PATH);
        operationLogEntry.setOperationDescription("Создание настройки");
        // Modifying operations (create, delete, edit) are logged as ACTIVE; the read operations
        // below use PASSIVE.
        operationLogEntry.setOperationMode(OperationMode.ACTIVE);
        // The body is formatted before the delegate runs, so the log keeps it even when validation
        // fails or the delegate throws.
        operationLogEntry.setOperationParameter("Данные настройки", ModelFormatter.format(setting));
        try {
            ResponseEntity<Setting> responseEntity = delegate.createSetting(setting, bindingResult);
            // A returned response is classified by its status class only, through
            // getOperationState.
            operationLogEntry.setOperationState(getOperationState(responseEntity));
            return responseEntity;
        } catch (Exception e) {
            operationLogEntry.setOperationState(OperationState.SYSTEM_ERROR);
            throw e;
        } finally {
            // Runs on both the normal and the exceptional path, so each call writes exactly one
            // log entry.
            this.writeLog(operationLogEntry);
        }
    }

    @RequestMapping(value = DELETE_SETTING_PATH,
            method = RequestMethod.DELETE)
    public ResponseEntity<Void> deleteSetting(@PathVariable("key") String key) throws Exception {
        OperationLogEntry operationLogEntry = operationLogService.startLogging();
        operationLogEntry.setOperationKey(PATH_PREFIX_MASK + DELETE_SETTING_PATH);
        operationLogEntry.setOperationDescription("Удаление настройки");
        operationLogEntry.setOperationMode(OperationMode.ACTIVE);
        operationLogEntry.setOperationParameter("Ключ настройки", ModelFormatter.format(key));
        try {
            ResponseEntity<Void> responseEntity = delegate.deleteSetting(key);
            operationLogEntry.setOperationState(getOperationState(responseEntity));
            return responseEntity;
        } catch (Exception e) {
            operationLogEntry.setOperationState(OperationState.SYSTEM_ERROR);
            throw e;
        } finally {
            this.writeLog(operationLogEntry);
        }
    }

    @RequestMapping(value = EDIT_SETTING_PATH,
            produces = {"application/json"},
            consumes = {"application/json"},
            method = RequestMethod.PUT)
    public ResponseEntity<Setting> editSetting(@PathVariable("key") String key,
                                               @Valid @RequestBody Setting setting,
                                               BindingResult bindingResult) throws Exception {
        OperationLogEntry operationLogEntry = operationLogService.startLogging();
        operationLogEntry.setOperationKey(PATH_PREFIX_MASK + EDIT_SETTING_PATH);
        operationLogEntry.setOperationDescription("Редактирование настройки");
        operationLogEntry.setOperationMode(OperationMode.ACTIVE);
        operationLogEntry.setOperationParameter("Ключ настройки", ModelFormatter.format(key));
        // Both the path key and the body are logged because they can differ; the delegate rejects
        // a body whose key does not match the path.
        operationLogEntry.setOperationParameter("Данные настройки", ModelFormatter.format(setting));
        try {
            ResponseEntity<Setting> responseEntity = delegate.editSetting(key, setting, bindingResult);
            operationLogEntry.setOperationState(getOperationState(responseEntity));
            return responseEntity;
        } catch (Exception e) {
            operationLogEntry.setOperationState(OperationState.SYSTEM_ERROR);
            throw e;
        } finally {
            this.writeLog(operationLogEntry);
        }
    }

    @RequestMapping(value = GET_SETTING_PATH,
            produces = {"application/json"},
            method = RequestMethod.GET)
    public ResponseEntity<Setting> getSetting(@PathVariable("key") String key) throws Exception {
        OperationLogEntry operationLogEntry = operationLogService.startLogging();
        operationLogEntry.setOperationKey(PATH_PREFIX_MASK + GET_SETTING_PATH);
        operationLogEntry.setOperationDescription("Получить настройку по ключу");
        operationLogEntry.setOperationMode(OperationMode.PASSIVE);
        operationLogEntry.setOperationParameter("Ключ настройки", ModelFormatter.format(key));
        try {
            ResponseEntity<Setting> responseEntity = delegate.getSetting(key);
            operationLogEntry.setOperationState(getOperationState(responseEntity));
            return responseEntity;
        } catch (Exception e) {
            operationLogEntry.setOperationState(OperationState.SYSTEM_ERROR);
            throw e;
        } finally {
            this.writeLog(operationLogEntry);
        }
    }

    @RequestMapping(value = GET_SETTING_VALUE_PATH,
            produces = {"application/json"},
            method = RequestMethod.GET)
    public ResponseEntity<SettingValue> getSettingValue(@PathVariable("key") String key) throws Exception {
        OperationLogEntry operationLogEntry = operationLogService.startLogging();
        operationLogEntry.setOperationKey(PATH_PREFIX_MASK + GET_SETTING_VALUE_PATH);
        operationLogEntry.setOperationDescription("Получить значение настройки по ключу");
        operationLogEntry.setOperationMode(OperationMode.PASSIVE);
        operationLogEntry.setOperationParameter("Ключ настройки", ModelFormatter.format(key));
        try {
            ResponseEntity<SettingValue> responseEntity = delegate.getSettingValue(key);
            operationLogEntry.setOperationState(getOperationState(responseEntity));
            return responseEntity;
        } catch (Exception e) {
            operationLogEntry.setOperationState(OperationState.SYSTEM_ERROR);
            throw e;
        } finally {
            this.writeLog(operationLogEntry);
        }
    }

    @RequestMapping(value = LIST_SETTINGS_PATH,
            produces = {"application/json"},
            method = RequestMethod.GET)
    public ResponseEntity<Page<Setting>> listSettings(@PageableDefault(50) Pageable pageable) throws Exception {
        OperationLogEntry operationLogEntry = operationLogService.startLogging();
        operationLogEntry.setOperationKey(PATH_PREFIX_MASK + LIST_SETTINGS_PATH);
        operationLogEntry.setOperationDescription("Список настроек");
        operationLogEntry.setOperationMode(OperationMode.PASSIVE);
        // Pageable has no dedicated ModelFormatter overload, so it goes through format(Object),
        // i.e. its own toString.
        operationLogEntry.setOperationParameter("параметры пагинации", ModelFormatter.format(pageable));
        try {
            ResponseEntity<Page<Setting>> responseEntity = delegate.listSettings(pageable);
            operationLogEntry.setOperationState(getOperationState(responseEntity));
            return responseEntity;
        } catch (Exception e) {
            operationLogEntry.setOperationState(OperationState.SYSTEM_ERROR);
            throw e;
        } finally {
            this.writeLog(operationLogEntry);
        }
    }

    /**
     * Contract for the work behind each endpoint. Its methods take the same arguments as the
     * handlers, without the logging. Implementations report outcomes either through the response
     * status or by throwing, and both are reflected in the operation log.
     */
    @Order(Ordered.HIGHEST_PRECEDENCE)
    @RestControllerAdvice(
            assignableTypes = {SettingsApi.class}
    )
    public interface Delegate {

        ResponseEntity<Page<Setting>> listSettings(Pageable pageable) throws Exception;

        ResponseEntity<Setting> createSetting(Setting setting, BindingResult bindingResult) throws Exception;

        ResponseEntity<Void> deleteSetting(String key) throws Exception;

        ResponseEntity<Setting> editSetting(String key, Setting setting, BindingResult bindingResult) throws Exception;

        ResponseEntity<Setting> getSetting(String key) throws Exception;

        ResponseEntity<SettingValue> getSettingValue(String key) throws Exception;

    }

    /**
     * Supplies the base path used in the class-level request mapping.
     */
    public interface Config {

        String getBasePath();

    }

    /**
     * Only the status class matters: e.g. a 404 from the delegate becomes CLIENT_ERROR, a 500
     * SYSTEM_ERROR, and 200, 201 or 204 SUCCESS; 1xx and 3xx codes also fall through to SUCCESS.
     */
    private static OperationState getOperationState(ResponseEntity<?> responseEntity) {
        if (responseEntity.getStatusCode().is4xxClientError()) {
            return OperationState.CLIENT_ERROR;
        } else if (responseEntity.getStatusCode().is5xxServerError()) {
            return OperationState.SYSTEM_ERROR;
        }
        return OperationState.SUCCESS;
    }

    private void writeLog(OperationLogEntry operationLogEntry) {
        // Duration is the current time in milliseconds minus the entry's log date, e.g. an entry
        // dated at 1000 ms and written at 1250 ms gets 250.
        operationLogEntry.setDuration(Calendar.getInstance().getTimeInMillis() - operationLogEntry.getLogDate().getTimeInMillis());
        operationLogService.log(operationLogEntry);
    }

}

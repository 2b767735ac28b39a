/*
 * Does the work behind the settings endpoints on top of SettingsService, converting between the
 * API Setting and SettingValue models and SettingEntity. A key that is not found is answered with
 * a 404 response. Invalid bodies and key conflicts are thrown as exceptions, which the settings
 * exception handler turns into 400 responses with localized messages.
 */
package ru.fenlenex.efr.common.settings.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.util.UriComponentsBuilder;

import ru.fenlenex.efr.common.settings.entities.SettingBuilder;
import ru.fenlenex.efr.common.settings.entities.SettingEntity;
import ru.fenlenex.efr.common.settings.services.SettingsService;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.settings.model.Setting;
import ru.fenlenex.efr.settings.model.SettingValue;

@Service
public class SettingsController implements SettingsApi.Delegate{

    /**
     * Message code that the exception handler looks up in the settings bundle; it is used both for
     * a duplicate key on create and for a mismatch between path and body keys on edit.
     */
    private static final String SETTING_KEY_INCORRECT = "setting.key.incorrect";

    private SettingsService service;

    @Autowired
    public SettingsController(SettingsService service) {
        this.service = service;
    }

    @Override
    public ResponseEntity<Page<Setting>> listSettings(Pageable pageable) {
        Page<SettingEntity> settingEntities = service.findAll(pageable);
        // An empty page, including a page number past the last one, is answered with 404 rather
        // than a 200 with an empty page.
        if (CollectionUtils.isEmpty(settingEntities.getContent()))
            return ResponseEntity.notFound().build();
        return ResponseEntity.ok(settingEntities.map(SettingBuilder::buildSetting));
    }

    @Override
    public ResponseEntity<Setting> createSetting(Setting setting, BindingResult bindingResult) throws Exception {
        // Validation errors are checked first, so a body with errors never reaches the existence
        // check or the service.
        if (bindingResult.hasErrors()) throw new InvalidRestRequestBindingException(bindingResult);
        if (service.exists(setting.getKey()))
            throw new RestClientException(SETTING_KEY_INCORRECT);

        SettingEntity entity = service.save(SettingEntity.toSettingEntity(setting));
        // The Location header is the edit path expanded with the saved key, e.g. key timeout gives
        // /settings/timeout; it is relative and does not include the base path.
        return ResponseEntity
                .created(UriComponentsBuilder
                        .fromUriString(SettingsApi.EDIT_SETTING_PATH)
                        .buildAndExpand(entity.getKey())
                        .toUri())
                .body(SettingEntity.toSetting(entity));
    }

    @Override
    public ResponseEntity<Void> deleteSetting(String key) throws Exception {
        // No existence check is made here, so 204 is returned whenever service.delete completes
        // without throwing.
        service.delete(key);
        return ResponseEntity.noContent().build();
    }

    @Override
    public ResponseEntity<Setting> editSetting(String key, Setting setting, BindingResult bindingResult) throws Exception {
        // Existence is checked before validation, so an unknown key yields 404 even when the body
        // is invalid.
        SettingEntity settingEntity = service.get(key);
        if (settingEntity == null)
            return ResponseEntity.notFound().build();
        // A body that fails validation, a null key among them, is reported as binding errors.
        if (bindingResult.hasErrors()) throw new InvalidRestRequestBindingException(bindingResult);
        // The body's key must match the path key.
        if (!settingEntity.getKey().equals(setting.getKey()))
            throw new RestClientException(SETTING_KEY_INCORRECT);
        // Saves the entity built from the request body and returns the model converted from what
        // save returned.
        return ResponseEntity.ok(SettingEntity.toSetting(service.save(SettingEntity.toSettingEntity(setting))));
    }

    @Override
    public ResponseEntity<Setting> getSetting(String key) {
        SettingEntity settingEntity = service.get(key);
        if (settingEntity == null)
            return ResponseEntity.notFound().build();
        return ResponseEntity.ok(SettingEntity.toSetting(settingEntity));
    }

    @Override
    public ResponseEntity<SettingValue> getSettingValue(String key) {
        SettingEntity settingEntity = service.get(key);
        if (settingEntity == null)
            return ResponseEntity.notFound().build();
        return ResponseEntity.ok(SettingEntity.toSettingValue(settingEntity));
    }
}

/*
 * Thin service layer over the settings repository. Each method forwards a single call, and
 * deletion turns the repository's missing-row exception into the REST NotFoundException.
 */
package ru.fenlenex.efr.common.settings.services;

import javax.annotation.Resource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import ru.fenlenex.efr.common.settings.entities.SettingEntity;
import ru.fenlenex.efr.common.settings.repositories.SettingsRepository;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;

@Service
public class SettingsService {

    @Resource
    private SettingsRepository settingsRepository;

    /**
     * Returns null when no setting has this key; the default loader uses that null to decide
     * whether to insert.
     */
    public SettingEntity get(String id) {
        return settingsRepository.findOne(id);
    }

    public SettingEntity save(SettingEntity setting) {
        return settingsRepository.save(setting);
    }

    public Page<SettingEntity> findAll(Pageable pageable) {
        return settingsRepository.findAll(pageable);
    }

    /**
     * Deleting a key that is not stored makes the repository throw EmptyResultDataAccessException,
     * which is rethrown as NotFoundException so REST callers get a not-found result.
     */
    public void delete(String key) throws NotFoundException {
        try {
            settingsRepository.delete(key);
        } catch (EmptyResultDataAccessException e) {
            throw new NotFoundException();
        }
    }

    public boolean exists(String key) {
        return settingsRepository.exists(key);
    }
}

/*
 * Spring Data JPA repository for setting entities whose identifier is their string key.
 */
package ru.fenlenex.efr.common.settings.repositories;

import org.springframework.data.jpa.repository.JpaRepository;

import ru.fenlenex.efr.common.settings.entities.SettingEntity;

public interface SettingsRepository extends JpaRepository<SettingEntity, String> {
}

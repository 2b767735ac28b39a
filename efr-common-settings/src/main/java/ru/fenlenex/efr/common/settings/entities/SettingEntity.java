/*
 * JPA mapping of one row of the efr_setting table. The key is the primary key, and value and
 * description are text columns of up to 4000 characters. The static helpers convert between this
 * entity and the API models Setting and SettingValue. toSetting hands the work to SettingBuilder,
 * while toSettingEntity copies key, value and description.
 */
package ru.fenlenex.efr.common.settings.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.fenlenex.efr.settings.model.Setting;
import ru.fenlenex.efr.settings.model.SettingValue;

/**
 * Хранимая настройка
 */
@Entity
@Table(name = "efr_setting")
public class SettingEntity {
    /**
     * The key has no generator and is set by the caller, so saving an entity whose key already
     * exists targets that same row.
     */
    @Id
    @Column(name = "setting_key")
    private String key;

    @Column(name = "setting_value", length = 4000)
    private String value;

    @Column(name = "description", length = 4000)
    private String description;

    public static Setting toSetting(SettingEntity entity) {
        return SettingBuilder.buildSetting(entity);
    }

    public static SettingEntity toSettingEntity(Setting setting) {
        SettingEntity entity = new SettingEntity();
        entity.setKey(setting.getKey());
        entity.setValue(setting.getValue());
        entity.setDescription(setting.getDescription());
        return entity;
    }

    /**
     * Only the value is carried over; key and description are dropped.
     */
    public static SettingValue toSettingValue(SettingEntity entity) {
        SettingValue settingValue = new SettingValue();
        settingValue.setValue(entity.getValue());
        return settingValue;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

/*
 * Copies the key, value and description of a stored setting entity into a new Setting model
 * object, field by field.
 */
package ru.fenlenex.efr.common.settings.entities;

import ru.fenlenex.efr.settings.model.Setting;

public class SettingBuilder {

    public static Setting buildSetting(SettingEntity entity) {
        Setting result = new Setting();
        result.setKey(entity.getKey());
        result.setValue(entity.getValue());
        result.setDescription(entity.getDescription());
        return result;
    }
}

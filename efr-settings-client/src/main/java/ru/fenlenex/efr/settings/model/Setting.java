/*
 * Mutable key, value and description, any of which may be null at runtime. The @NotNull on key
 * takes effect only where Bean Validation checks the object. GeneratorsTest expects generated code
 * to use this class as its note model.
 */
package ru.fenlenex.efr.settings.model;

import javax.validation.constraints.NotNull;

/**
 * Настройка: ключ, значение и описание
 */
public class Setting {
    @NotNull
    private String key;
    private String value;
    private String description;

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

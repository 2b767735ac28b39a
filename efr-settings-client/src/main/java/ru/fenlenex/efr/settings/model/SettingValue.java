/*
 * Holds only a value string, which may be null; there is no key or description.
 */
package ru.fenlenex.efr.settings.model;

/**
 * Значение настройки
 */
public class SettingValue {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

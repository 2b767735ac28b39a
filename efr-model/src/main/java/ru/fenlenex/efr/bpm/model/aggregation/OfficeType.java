package ru.fenlenex.efr.bpm.model.aggregation;

/**
 * Отбор задач по подразделению: филиал или офис пользователя
 */
public enum OfficeType {
    BRANCH,
    OFFICE;

    /** Значение по строке; null для неизвестной строки */
    public static OfficeType fromValue(String value) {
        // Compares case-sensitively with the constant name; "office" or null yields null.
        for (OfficeType candidate : values()) {
            if (candidate.toString().equals(value)) {
                return candidate;
            }
        }
        return null;
    }
}

package ru.fenlenex.efr.bpm.model.aggregation;

/**
 * Отбор задач по назначению: назначенные текущему пользователю, неназначенные или все
 */
public enum AssignedType {
    ASSIGNED,
    NOT_ASSIGNED,
    ALL;

    /** Значение по строке; null для неизвестной строки */
    public static AssignedType fromValue(String value) {
        // Exact, case-sensitive match on the constant name, so "assigned", "" or null all return
        // null.
        for (AssignedType candidate : values()) {
            if (candidate.toString().equals(value)) {
                return candidate;
            }
        }
        return null;
    }
}

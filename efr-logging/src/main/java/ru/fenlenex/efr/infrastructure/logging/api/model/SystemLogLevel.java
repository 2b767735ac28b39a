package ru.fenlenex.efr.infrastructure.logging.api.model;

import org.apache.log4j.Level;

/**
 * Уровень записи системного журнала, соответствующий уровню log4j
 */
public enum SystemLogLevel {
    /**
     * Constants run from most to least severe, the same order log4j uses.
     */
    FATAL(Level.FATAL),
    ERROR(Level.ERROR),
    WARN(Level.WARN),
    INFO(Level.INFO),
    DEBUG(Level.DEBUG),
    TRACE(Level.TRACE);

    private final Level log4jLevel;

    SystemLogLevel(Level log4jLevel) {
        this.log4jLevel = log4jLevel;
    }

    /** Уровень по уровню log4j; null для уровня без соответствия (ALL, OFF) */
    public static SystemLogLevel resolve(Level level) {
        for (SystemLogLevel value : values()) {
            // equals is called on the constant, so a null argument gives null rather than an
            // exception.
            if (value.log4jLevel.equals(level)) {
                return value;
            }
        }
        return null;
    }

    /** Пишется ли запись этого уровня при эффективном уровне логгера */
    public boolean isAvailableFor(Level loggerLevel) {
        // True when this level is at least as severe as the logger's: WARN under an INFO logger
        // gives true, DEBUG gives false.
        return log4jLevel.isGreaterOrEqual(loggerLevel);
    }
}

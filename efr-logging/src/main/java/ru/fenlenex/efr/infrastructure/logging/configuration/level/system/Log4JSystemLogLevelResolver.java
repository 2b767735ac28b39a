/*
 * Lets log4j configuration decide whether a system log entry is logged: the entry's initiator
 * names a log4j logger, whose effective level (inherited from ancestors when not set on it) is
 * checked with the entry level's isAvailableFor, giving ON on a match and DEFAULT otherwise.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.level.system;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.model.SystemLogEntry;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.SystemLogLevelResolver;

/**
 * Реализация логики получения уровня логирования из log4j
 */
@Component
public class Log4JSystemLogLevelResolver implements SystemLogLevelResolver {
    @Override public Level getEffectiveLevel(SystemLogEntry systemLogEntry) {
        org.apache.log4j.Level loggerEffectiveLevel = Logger.getLogger(systemLogEntry.getInitiator()).getEffectiveLevel();

        return systemLogEntry.getLevel().isAvailableFor(loggerEffectiveLevel) ? Level.ON : Level.DEFAULT;
    }
}

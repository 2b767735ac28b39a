/*
 * Turns the operation mode of an entry into a level: ON for ACTIVE operations and DEFAULT for any
 * other mode, where DEFAULT means no decision so the composite operation resolver can fall back to
 * it.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.level.operations;

import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationMode;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;

/**
 * Реализация получения уровня логирования для активных операций
 */
@Component(ActiveOperationLogLevelResolver.BEAN_NAME)
public class ActiveOperationLogLevelResolver implements LogLevelResolver<OperationLogEntry> {
    /**
     * Bean name used by the composite resolver's qualifier to pick this implementation.
     */
    protected static final String BEAN_NAME = "ActiveOperationLogLevelResolver";

    @Override
    public Level getEffectiveLevel(OperationLogEntry operationLogEntry) {
        return operationLogEntry.getOperationMode() == OperationMode.ACTIVE ? Level.ON : Level.DEFAULT;
    }
}

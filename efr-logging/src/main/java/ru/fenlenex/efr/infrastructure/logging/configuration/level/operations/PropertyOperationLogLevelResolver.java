/*
 * Builds the property keys that set the level of an operation log entry, from most to least
 * specific, for the base resolver to check in order: the operation key, then the operation mode,
 * then the global operations setting.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.level.operations;

import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationMode;
import ru.fenlenex.efr.infrastructure.logging.configuration.level.AbstractPropertyLogLevelResolver;

/**
 * Сервис для получения уровня логирования прикладных операций
 */
@Component(PropertyOperationLogLevelResolver.BEAN_NAME)
public class PropertyOperationLogLevelResolver extends AbstractPropertyLogLevelResolver<OperationLogEntry> {
    protected static final String BEAN_NAME = "PropertyOperationLogLevelResolver";
    private static final String LOG_PROPERTY_CATEGORY = "operations";

    @Override
    protected PropertyName[] getPropertyNames(OperationLogEntry logEntry) {
        OperationMode operationMode = logEntry.getOperationMode();
        String operationType = logEntry.getOperationKey();

        PropertyName operationsLevel = new PropertyName()
                .add(LOG_PROPERTY_CATEGORY);
        PropertyName modeLevel = operationsLevel.copy()
                .add(operationMode.name());
        // Derived from operationsLevel, not modeLevel, so the key segment sits directly under
        // operations without the mode. Example: mode ACTIVE, key pay gives
        // efr-logging.operations.pay, efr-logging.operations.ACTIVE, efr-logging.operations.
        PropertyName typeLevel = operationsLevel.copy()
                .add(operationType);

        return new PropertyName[]{typeLevel, modeLevel, operationsLevel};
    }
}

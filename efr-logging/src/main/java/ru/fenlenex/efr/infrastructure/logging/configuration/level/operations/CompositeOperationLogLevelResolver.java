/*
 * Combines two operation level sources, the property-based resolver and the active-mode resolver,
 * and returns the first answer that is not DEFAULT. Both are injected by bean name, and their
 * order in the list sets priority, so configured properties win over the operation mode.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.level.operations;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.OperationLogLevelResolver;

/**
 * Сервис определение уровней логирования из различных источников для Прикладных операций
 */
@Component
public class CompositeOperationLogLevelResolver implements OperationLogLevelResolver {
    private final Collection<LogLevelResolver<OperationLogEntry>> resolvers;

    public CompositeOperationLogLevelResolver(
            @Qualifier(PropertyOperationLogLevelResolver.BEAN_NAME)
                    LogLevelResolver<OperationLogEntry> propertyOperationLogLevelResolver,
            @Qualifier(ActiveOperationLogLevelResolver.BEAN_NAME)
                    LogLevelResolver<OperationLogEntry> activeOperationLogLevelResolver
    ) {
        resolvers = Arrays.asList(
                propertyOperationLogLevelResolver,
                activeOperationLogLevelResolver
        );
    }

    @Override
    public Level getEffectiveLevel(OperationLogEntry operationLogEntry) {
        // The stream is lazy, so the active-mode resolver is asked only when the properties give
        // DEFAULT. Example: no matching property and mode ACTIVE gives ON; when neither source
        // decides, the result is DEFAULT.
        return resolvers.stream()
                .map(candidate -> candidate.getEffectiveLevel(operationLogEntry))
                .filter(candidate -> candidate != Level.DEFAULT)
                .findFirst()
                .orElse(Level.DEFAULT);
    }
}

package ru.fenlenex.efr.infrastructure.logging.configuration.level;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;

/**
 * Абстрактная реализация определения уровней по свойствам
 *
 * @param <LE> Тип записи для логирования
 */
@PropertySource("classpath:efr-logging.properties")
public abstract class AbstractPropertyLogLevelResolver<LE extends SimpleLogEntry> implements LogLevelResolver<LE> {
    @Autowired
    private Environment env;

    @Override
    public final Level getEffectiveLevel(LE logEntry) {
        // The first property that is set wins, so the array order decides precedence. If no
        // candidate is set, the result is DEFAULT. A set value must match a Level constant
        // exactly, or Level.valueOf throws.
        return Arrays.stream(getPropertyNames(logEntry))
                .map(PropertyName::asString)
                .map(env::getProperty)
                .filter(Objects::nonNull)
                .map(Level::valueOf)
                .findFirst()
                .orElse(Level.DEFAULT);
    }

    /**
     * Получение имен свойств, которые определяют уровень логирования. В качестве результата выдается массив из объектов {@link PropertyName}
     *
     * @param logEntry Запись для логирования
     * @return Массив из объекта {@link PropertyName}, отсортированный от более конкретных настроек к более общим (например, от операции, к типу операции и глобальной настройке для всех операций)
     */
    protected abstract PropertyName[] getPropertyNames(LE logEntry);

    /**
     * Имя свойства, которое содержит информацию об уровне логирования
     */
    protected static final class PropertyName {
        /**
         * The prefix is added only in asString, so copies and builders keep just the dotted tail.
         */
        private static final String PROPERTIES_PREFIX = "efr-logging";

        /**
         * Mutable, and add changes it in place. Call copy before extending a shared prefix, or the
         * earlier name changes too.
         */
        private final StringBuilder name;

        public PropertyName() {
            name = new StringBuilder();
        }

        public PropertyName(PropertyName propertyName) {
            this.name = new StringBuilder(propertyName.name);
        }

        public PropertyName copy() {
            return new PropertyName(this);
        }

        /**
         * Each group is joined with a dot. For example, add("exchange").add("X") gives
         * "efr-logging.exchange.X". A null group is appended as the text "null".
         */
        public PropertyName add(String group) {
            name.append(".").append(group);
            return this;
        }

        public String asString() {
            return PROPERTIES_PREFIX + name.toString();
        }
    }
}

/*
 * Wraps every bean that implements ExchangeLogLevelResolver or OperationLogLevelResolver so that
 * its level falls back to a global switch held in the settings service. Spring calls the
 * before-initialization hook first, which records the bean names. The after-initialization hook
 * then swaps each recorded bean for a composite that puts the bean's own resolver first and one
 * shared GlobalSettingsLogLevelResolver second. The shared resolver is built on first use from
 * beans in the application context, so setApplicationContext must run before any wrapping.
 */
package ru.fenlenex.efr.settings.logging.configuration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.OperationLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.model.SimpleLogEntry;
import ru.fenlenex.efr.infrastructure.logging.spi.services.ExchangeLogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.LogLevelResolver;
import ru.fenlenex.efr.infrastructure.logging.spi.services.OperationLogLevelResolver;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.settings.annotation.SettingsClientConfig;
import ru.fenlenex.efr.settings.client.ExtendedSettingsClient;
import ru.fenlenex.efr.settings.logging.services.GlobalSettingsLogLevelResolver;

/**
 * Бин для проверки применения к каждому объекту типа {@link ExchangeLogLevelResolver}/{@link OperationLogLevelResolver}
 * композитный класс {@link LogLevelResolver}, который добавляет "глобальный переключатель" (т.е. если включен, то
 * включаются все расширенные настройки логирования).
 * Если к классу добавляется композитный класс, то в качестве контрактного интерфейса используется базовый от которого
 * наследуется текущий.
 *
 */
@Component
public class LogLevelResolverBeanPostProcessor implements BeanPostProcessor, ApplicationContextAware {

    /**
     * Bean names are recorded here so that the after-initialization hook can match beans by name
     * alone, whatever object that hook receives.
     */
    private final Set<String> exchangeLogLevelResolverBeanNames = new HashSet<>();
    private final Set<String> operationLogLevelResolverBeanNames = new HashSet<>();

    private ApplicationContext applicationContext;
    /**
     * Created lazily and shared by every composite, so all wrapped beans read one cached global
     * setting.
     */
    private GlobalSettingsLogLevelResolver globalSettingsLogLevelResolver;

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // A bean implementing both interfaces lands in both sets, but the after-initialization
        // hook tests the exchange set first, so such a bean becomes only an exchange composite.
        if (bean instanceof ExchangeLogLevelResolver) {
            exchangeLogLevelResolverBeanNames.add(beanName);
        }
        if (bean instanceof OperationLogLevelResolver) {
            operationLogLevelResolverBeanNames.add(beanName);
        }
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // The returned composite replaces the bean in the context; it implements the same specific
        // interface, so injection points typed as ExchangeLogLevelResolver or
        // OperationLogLevelResolver still accept it.
        if (exchangeLogLevelResolverBeanNames.contains(beanName)) {
            return new CompositeExchangeLogLevelResolver(
                    (ExchangeLogLevelResolver) bean
                    , getGlobalSettingsLogLevelResolver()
            );
        }
        if (operationLogLevelResolverBeanNames.contains(beanName)) {
            return new CompositeOperationLogLevelResolver(
                    (OperationLogLevelResolver) bean
                    , getGlobalSettingsLogLevelResolver()
            );
        }
        return bean;
    }

    /**
     * The first call fetches the exchange template factory and the global logging config from the
     * context, which can force those beans to be created early; later calls reuse the cached
     * instance.
     */
    private GlobalSettingsLogLevelResolver getGlobalSettingsLogLevelResolver() {
        if (globalSettingsLogLevelResolver == null) {
            MicroServiceExchangeTemplateFactory microServiceExchangeTemplateFactory =
                    applicationContext.getBean(MicroServiceExchangeTemplateFactory.class);
            GlobalLoggingSettingsConfig globalLoggingSettingsConfig =
                    applicationContext.getBean(GlobalLoggingSettingsConfig.class);

            SettingsClientConfig settingsClientConfig = new SettingsClientConfig("");
            ExtendedSettingsClient extendedSettingsClient = new ExtendedSettingsClient(microServiceExchangeTemplateFactory, settingsClientConfig);

            globalSettingsLogLevelResolver = new GlobalSettingsLogLevelResolver<>(extendedSettingsClient, globalLoggingSettingsConfig);
        }
        return globalSettingsLogLevelResolver;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * Exists only to give the composite the ExchangeLogLevelResolver type.
     */
    private static class CompositeExchangeLogLevelResolver extends CompositeLogLevelResolver<ExchangeLogEntry>
            implements ExchangeLogLevelResolver {

        public CompositeExchangeLogLevelResolver(LogLevelResolver<ExchangeLogEntry> first, LogLevelResolver<ExchangeLogEntry> second) {
            super(first, second);
        }

    }

    private static class CompositeOperationLogLevelResolver extends CompositeLogLevelResolver<OperationLogEntry>
            implements OperationLogLevelResolver {

        public CompositeOperationLogLevelResolver(LogLevelResolver<OperationLogEntry> first, LogLevelResolver<OperationLogEntry> second) {
            super(first, second);
        }

    }

    private static class CompositeLogLevelResolver<LE extends SimpleLogEntry> implements LogLevelResolver<LE> {

        private final List<LogLevelResolver<LE>> resolvers;

        public CompositeLogLevelResolver(LogLevelResolver<LE> first, LogLevelResolver<LE> second) {
            // Order matters: the wrapped bean's resolver is consulted before the global one.
            this.resolvers = Arrays.asList(first, second);
        }

        @Override
        public Level getEffectiveLevel(LE logEntry) {
            // Returns the first level other than DEFAULT. The stream is lazy, so the global
            // resolver is asked only when the bean's own resolver returns DEFAULT. For example,
            // (DEFAULT, ON) gives ON, (ON, anything) gives ON, and (DEFAULT, DEFAULT) gives
            // DEFAULT.
            return resolvers.stream()
                    .map(candidate -> candidate.getEffectiveLevel(logEntry))
                    .filter(candidate -> candidate != Level.DEFAULT)
                    .findFirst()
                    .orElse(Level.DEFAULT);
        }
    }
}

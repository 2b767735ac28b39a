/*
 * Wraps each MicroServiceExchangeTemplateFactory bean in two decorators, so calls to microservices
 * get the log context set up and are logged. Spring calls the before-init hook first, and it
 * records the bean name when the raw bean is such a factory. The after-init hook then returns the
 * wrapped bean in place of the original, using LogContext and ExchangeLogService looked up at that
 * moment. The name set is the only state passed between the two hooks.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.transport.microservices;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import ru.fenlenex.efr.infrastructure.logging.api.services.ExchangeLogService;
import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;
import ru.fenlenex.efr.infrastructure.logging.transport.MicroServiceExchangeLoggingTemplateFactory;
import ru.fenlenex.efr.infrastructure.logging.transport.SetupLogContextMicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;

/**
 * Обработчик создания шаблона {@link MicroServiceExchangeTemplateFactory} для обеспечения логгирования взаимодействия с микросервисами
 */
@Component
public class MicroServiceExchangeLoggingTemplateFactoryBeanPostProcessor implements BeanPostProcessor, ApplicationContextAware  {

    /**
     * The type is checked on the raw bean before initialization, and only the name carries over to
     * the after-init hook.
     */
    private final Set<String> microServiceExchangeLoggingTemplateFactoryBeanName = new HashSet<>();
    private ApplicationContext applicationContext;

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof MicroServiceExchangeTemplateFactory) {
            microServiceExchangeLoggingTemplateFactoryBeanName.add(beanName);
        }
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (microServiceExchangeLoggingTemplateFactoryBeanName.contains(beanName)) {
            // These beans are looked up from the context on each wrap instead of being injected,
            // so they are created on first use here if they do not exist yet.
            LogContext logContext = this.applicationContext.getBean(LogContext.class);
            ExchangeLogService exchangeLogService = this.applicationContext.getBean(ExchangeLogService.class);

            MicroServiceExchangeTemplateFactory originalFactory = (MicroServiceExchangeTemplateFactory) bean;
            MicroServiceExchangeTemplateFactory loggingTemplateFactory = new SetupLogContextMicroServiceExchangeTemplateFactory(originalFactory, logContext);
            // The order of the calls is: the logging factory, then the context-setup factory, then
            // the original factory.
            return new MicroServiceExchangeLoggingTemplateFactory(loggingTemplateFactory, exchangeLogService);
        } else {
            return bean;
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // Spring sets this while it initializes this post-processor, before the post-processor
        // handles any other bean.
        this.applicationContext = applicationContext;
    }
}

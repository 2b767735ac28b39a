package ru.fenlenex.efr.infrastructure.transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.support.InterceptingHttpAccessor;
import org.springframework.jms.annotation.EnableJms;
import org.springframework.util.Assert;
import org.springframework.web.client.RestOperations;

import ru.fenlenex.efr.infrastructure.transport.client.BroadcastMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.infrastructure.transport.client.MicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JMSMicroServiceExchangeTemplateFactory;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JMSMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.client.impl.JmsBroadcastMicroServiceTemplate;
import ru.fenlenex.efr.infrastructure.transport.server.ClientHttpRequestInterceptorAdapter;
import ru.fenlenex.efr.infrastructure.transport.server.EventProcessor;
import ru.fenlenex.efr.infrastructure.transport.server.EventProcessorImpl;
import ru.fenlenex.efr.infrastructure.transport.server.MessageProcessor;
import ru.fenlenex.efr.infrastructure.transport.server.RequestDispatchMessageProcessor;
import ru.fenlenex.efr.infrastructure.transport.statistics.StatisticsService;

/**
 * Конфигурация транспорта.
 */
@Configuration
@EnableJms
public class JMSTransportConfiguration {

    private final TransportJMSSettings transportJMSSettings;

    //Информация о текущем приложении
    private final ApplicationInfo applicationInfo;

    //пользовательские перехватчики запросов.
    @Autowired(required = false)
    private List<MicroServiceRequestInterceptor> requestInterceptors;

    //List of BroadcastEventListener
    @Autowired(required = false)
    private List<AbstractBroadcastEventListener> listeners = new ArrayList<>();

    /**
     * Конструктор.
     *
     * @param transportJMSSettings настройки JMS транспорта
     * @param applicationName имя приложения
     */
    public JMSTransportConfiguration(TransportJMSSettings transportJMSSettings, String applicationName) {
        Assert.notNull(transportJMSSettings, "transportJMSSettings must not be null");
        Assert.notNull(applicationName, "applicationName must not be null");
        this.transportJMSSettings = transportJMSSettings;
        // Example: for the name "orders" the UUID is "orders_" followed by a random UUID. Each
        // start gets a new identity, which keeps the reply selectors of different instances apart.
        applicationInfo = new ApplicationInfo(applicationName, applicationName + "_" + UUID.randomUUID().toString());
    }

    /**
     * Создает транспорт.
     *
     * @return транспорт
     */
    @Bean
    protected JMSTransport jmsTransport(MessageProcessor messageProcessor, EventProcessor eventProcessor) {
        // ApplicationInfo is the one instance built in the constructor and also exposed by
        // applicationInfo(), so the transport and other beans share one UUID.
        return new JMSTransport(applicationInfo, transportJMSSettings, messageProcessor, eventProcessor);
    }

    /**
     * Предоставляет доступ к информации о текущем приложении.
     *
     * @return информация о текущем приложении.
     */
    @Bean
    protected ApplicationInfo applicationInfo() {
        return applicationInfo;
    }

    /**
     * Предоставляет компонент оработки текстовых запросов.
     *
     * @return компонент оработки текстовых запросов
     */
    @Bean
    protected MessageProcessor messageProcessor(StatisticsService statisticsService) {
        return new RequestDispatchMessageProcessor(statisticsService);
    }

    /**
     * Предоставляет компонент оработки широковещательных событий.
     *
     * @return компонент оработки широковещательных событий
     */
    @Bean
    protected EventProcessor eventProcessor() {
        return new EventProcessorImpl(listeners);
    }

    /**
     * Создание шаблона клиентской части шинной архитектуры для широковещательный посылки
     *
     * @param jmsTransport транспорт, используемый для отсылки широковещательного события
     * @return шаблон клиента шинной архитектуры
     */
    @Bean
    public BroadcastMicroServiceTemplate broadcastMicroServiceTemplate(JMSTransport jmsTransport) {
        return new JmsBroadcastMicroServiceTemplate(jmsTransport);
    }

    /**
     * Создание шаблона клиентской части шинной архитектуры.
     *
     * @param jmsTransport транспорт, используемый для отсылки запроса
     * @return шаблон клиента шинной архитектуры
     */
    @Bean
    public MicroServiceTemplate microServiceTemplate(JMSTransport jmsTransport) {
        final JMSMicroServiceTemplate jmsMicroServiceTemplate = JMSMicroServiceTemplate.create(jmsTransport);
        final ClientHttpRequestInterceptorAdapter requestInterceptorAdapter =
                new ClientHttpRequestInterceptorAdapter(requestInterceptors);
        // The same adapter is set on the template and also on its RestOperations when those accept
        // interceptors. Requests made directly through getRestOperations therefore pass through
        // the user interceptors too.
        jmsMicroServiceTemplate.setInterceptors(Collections.singletonList(requestInterceptorAdapter));
        RestOperations restOperations = jmsMicroServiceTemplate.getRestOperations();
        if (restOperations instanceof InterceptingHttpAccessor) {
            ((InterceptingHttpAccessor) restOperations).setInterceptors(Collections.singletonList(requestInterceptorAdapter));
        }
        return jmsMicroServiceTemplate;
    }

    /**
     * Создания фабрики шаблонов шинный архитектуры
     * @param microServiceTemplate шаблон шинной архитектуры
     * @return фабрика
     */
    @Bean
    public MicroServiceExchangeTemplateFactory microServiceExchangeTemplateFactory(MicroServiceTemplate microServiceTemplate) {
        return new JMSMicroServiceExchangeTemplateFactory(microServiceTemplate);
    }

    /**
     * Создает микросервис подсчета статистики
     * @return сервис статистики
     */
    @Bean
    public StatisticsService statisticsService() {
        return new StatisticsService();
    }
}

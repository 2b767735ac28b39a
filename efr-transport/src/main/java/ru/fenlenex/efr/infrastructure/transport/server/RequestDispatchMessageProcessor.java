/*
 * Answers an incoming transport message by replaying it as an HTTP request through the
 * application's dispatch servlet. The payload is deserialized into a MicroServiceRequest and
 * wrapped in in-memory servlet request and response objects. These are passed to the servlet found
 * in the servlet context, and the captured response is serialized back into the returned string.
 * setServletContext must have been called before the first message. Each call records one received
 * request and one processed outcome in the statistics service.
 */
package ru.fenlenex.efr.infrastructure.transport.server;

import java.io.IOException;

import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.xml.bind.JAXBException;

import org.springframework.http.HttpStatus;
import org.springframework.web.context.ServletContextAware;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceRequest;
import ru.fenlenex.efr.infrastructure.transport.protocol.ProtocolHelper;
import ru.fenlenex.efr.infrastructure.transport.server.init.AbstractTransportInitializer;
import ru.fenlenex.efr.infrastructure.transport.statistics.StatisticsService;

public class RequestDispatchMessageProcessor implements MessageProcessor, ServletContextAware {

    private final StatisticsService statisticsService;

    /**
     * Injected through ServletContextAware and null until then. Both the dispatch servlet and the
     * multipart config are looked up from it on every message.
     */
    private ServletContext servletContext;

    public RequestDispatchMessageProcessor(final StatisticsService statisticsService) {
        this.statisticsService = statisticsService;
    }

    @Override
    public String processMessage(String payload)
            throws ServletException, JAXBException, IOException {
        // Counted before any step that can fail, so failed messages are still counted as received.
        statisticsService.requestReceived();
        try {
            Servlet dispatchServlet = AbstractTransportInitializer.getDispatchServlet(servletContext);
            MultipartConfigElement multipartConfigElement = AbstractTransportInitializer.getMultipartConfigElement(servletContext);
            MicroServiceRequest request = ProtocolHelper.deserializeRequest(payload);
            HttpServletRequestImpl httpServletRequest = new HttpServletRequestImpl(servletContext, multipartConfigElement, request);
            HttpServletResponseImpl response = new HttpServletResponseImpl();
            // после выполнения сериализация ответа и возвращение результата
            dispatchServlet.service(httpServletRequest, response);
            String result = ProtocolHelper.serialize(response);
            // Uses the status the servlet set on the response, so a 404 is recorded as NOT_FOUND.
            // If valueOf cannot map the code, it throws before this call, and the catch records
            // the outcome instead.
            statisticsService.requestProcessed(HttpStatus.valueOf(response.getStatus()));
            return result;
        } catch (Exception e) {
            // Any failure, whether in deserializing, dispatching, serializing or mapping the
            // status, is recorded as SERVICE_UNAVAILABLE and then rethrown unchanged to the
            // caller.
            statisticsService.requestProcessed(HttpStatus.SERVICE_UNAVAILABLE);
            throw e;
        }
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}

/*
 * Fills the per-thread LogContext from request headers before a Spring MVC handler runs, and
 * empties it once the request completes, so values read by logging calls during handling belong to
 * that request only.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import ru.fenlenex.efr.infrastructure.logging.configuration.context.LogContext;

/**
 * Перехват запросов для записи информации в логирование.
 * <p>
 */
public class LogInterceptor extends HandlerInterceptorAdapter {
    /**
     * Ключ аттрибута для идентификатора сессии работы.
     */
    public final static String EFR_SESSION_ID_ATTRIBUTE_KEY = "efr-session-id";

    /**
     * Ключ аттрибута для идентификатора операции.
     */
    public final static String EFR_OPERATION_ID_ATTRIBUTE_KEY = "efr-operation-id";

    /**
     * Ключ аттрибута для IP-адреса клиента.
     */
    public final static String EFR_CLIENT_IP_ATTRIBUTE_KEY = "efr-client-ip";

    private final LogContext logContext;

    /**
     * Package-private; LoggingConfig builds it with the shared LogContext bean.
     */
    LogInterceptor(LogContext logContext) {
        this.logContext = logContext;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // The header names are the ..._KEY constants above. A missing or empty header leaves the
        // thread's value unchanged, and with no operation id header the context falls back to a
        // random UUID.
        logContext.setSessionId(request.getHeader(EFR_SESSION_ID_ATTRIBUTE_KEY));
        logContext.setOperationId(request.getHeader(EFR_OPERATION_ID_ATTRIBUTE_KEY));
        logContext.setClientIP(request.getHeader(EFR_CLIENT_IP_ATTRIBUTE_KEY));
        return super.preHandle(request, response, handler);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Spring calls this after the request completes, also when the handler threw, so a pooled
        // thread does not carry these values into its next request.
        logContext.clean();
    }
}

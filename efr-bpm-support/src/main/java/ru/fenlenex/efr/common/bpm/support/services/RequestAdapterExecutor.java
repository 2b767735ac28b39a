/*
 * Reads the body of the HTTP request bound to the current thread and passes it, together with the
 * process execution, to the ActionRequestAdapter. The constructor works out once the body type
 * that the adapter declares. execute then picks the first Spring MVC message converter that can
 * read that type for the request's content type.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import javax.servlet.http.HttpServletRequest;

import org.camunda.bpm.engine.impl.pvm.delegate.ActivityExecution;
import org.springframework.core.GenericTypeResolver;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

import ru.fenlenex.efr.common.bpm.support.ActionRequestAdapter;

/**
 * Передаёт тело текущего HTTP-запроса (старт процесса, завершение задачи) в обработчик
 * {@link ActionRequestAdapter}, прочитав его конвертерами Spring MVC в тип, который обработчик принимает.
 */
public class RequestAdapterExecutor {

    private final RequestMappingHandlerAdapter requestMappingHandlerAdapter;
    private final ActionRequestAdapter actionRequestAdapter;
    private final Class<?> requestType;

    public RequestAdapterExecutor(RequestMappingHandlerAdapter requestMappingHandlerAdapter,
                                  ActionRequestAdapter actionRequestAdapter) {
        this.requestMappingHandlerAdapter = requestMappingHandlerAdapter;
        this.actionRequestAdapter = actionRequestAdapter;
        // For an adapter parameterized as ActionRequestAdapter<StartRq>, the body type is StartRq.
        // When the type argument can't be resolved, Object is used.
        Class<?> type = GenericTypeResolver.resolveTypeArgument(actionRequestAdapter.getClass(), ActionRequestAdapter.class);
        this.requestType = type != null ? type : Object.class;
    }

    @SuppressWarnings("unchecked")
    public void execute(ActivityExecution execution) throws Exception {
        // Needs a request bound to the current thread, because RequestContextHolder throws
        // IllegalStateException otherwise. So execute can't run outside request handling.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        HttpInputMessage inputMessage = new ServletServerHttpRequest(request);
        MediaType contentType = inputMessage.getHeaders().getContentType();
        // A request without a Content-Type header is read as JSON.
        if (contentType == null) {
            contentType = MediaType.APPLICATION_JSON;
        }
        // Converters are tried in the handler adapter's order, and the first that can read the
        // type wins. The body is read once, and the method returns right after the adapter runs.
        for (HttpMessageConverter<?> converter : requestMappingHandlerAdapter.getMessageConverters()) {
            if (converter.canRead(requestType, contentType)) {
                Object body = ((HttpMessageConverter<Object>) converter).read((Class<Object>) requestType, inputMessage);
                actionRequestAdapter.process(new VariableScopeExecutionContext(execution), body);
                return;
            }
        }
        // No converter could read the type, so the error names the content type and lists no
        // supported types.
        throw new HttpMediaTypeNotSupportedException(contentType, null);
    }
}

/*
 * Sets up the Spring dispatcher servlet for the web application. It maps the servlet to "/" and
 * builds its context from the one class that the subclass supplies. When a temp directory is
 * known, it also turns on multipart upload handling. The servlet context saved at startup is used
 * during registration to store the servlet and its multipart setup as context attributes, which
 * the static getters read back.
 */
package ru.fenlenex.efr.infrastructure.transport.server.init;

import java.io.File;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;
import org.springframework.web.servlet.support.AbstractAnnotationConfigDispatcherServletInitializer;

/**
 * Класс, отвечающий за настройку DispatherServlet в зависимости от возможностей контейнера сервлетов
 * (поддержки multipart запросов).
 */

public abstract class AbstractTransportInitializer extends AbstractAnnotationConfigDispatcherServletInitializer {
    /**
     * The full class name is used as a prefix so these keys can't clash with other context
     * attributes.
     */
    private static final String DISPATCH_SERVLET_ATTRIBUTE_NAME = AbstractTransportInitializer.class.getName() + "DISPATCH_SERVLET_ATTRIBUTE_NAME";
    private static final String MULTIPART_CONFIG_ATTRIBUTE_NAME = AbstractTransportInitializer.class.getName() + "MULTIPART_CONFIG_ATTRIBUTE_NAME";

    /**
     * This is set in onStartup and read by the later registration callbacks.
     */
    private ServletContext servletContext;

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // This must be stored before calling super, because super.onStartup calls
        // createDispatcherServlet and customizeRegistration, and both read this field.
        this.servletContext = servletContext;
        super.onStartup(servletContext);
    }

    protected String[] getServletMappings() {
        return new String[] { "/" };
    }

    @Override
    protected FrameworkServlet createDispatcherServlet(WebApplicationContext servletAppContext) {
        FrameworkServlet dispatcherServlet = super.createDispatcherServlet(servletAppContext);
        // The servlet is stored here so that code holding only the ServletContext can reach it
        // through getDispatchServlet.
        servletContext.setAttribute(DISPATCH_SERVLET_ATTRIBUTE_NAME, dispatcherServlet);
        return dispatcherServlet;
    }

    protected abstract Class<?> getConfiguration();

    public static FrameworkServlet getDispatchServlet(ServletContext context) {
        return (FrameworkServlet) context.getAttribute(DISPATCH_SERVLET_ATTRIBUTE_NAME);
    }

    /**
     * This returns null when getMultipartConfig found no temp directory, because the attribute is
     * then never set.
     */
    public static MultipartConfigElement getMultipartConfigElement(ServletContext context) {
        return (MultipartConfigElement) context.getAttribute(MULTIPART_CONFIG_ATTRIBUTE_NAME);
    }

    @Override
    protected Class<?>[] getRootConfigClasses() {
        // There are no root config classes, so only the dispatcher servlet's own context is built,
        // from getConfiguration().
        return null;
    }

    @Override
    protected Class<?>[] getServletConfigClasses() {
        return new Class<?>[] { getConfiguration() };
    }

    @Override
    protected void customizeRegistration(ServletRegistration.Dynamic registration) {
        super.customizeRegistration(registration);

        MultipartConfigElement multipartConfig = getMultipartConfig();
        if (multipartConfig != null) {
            servletContext.setAttribute(MULTIPART_CONFIG_ATTRIBUTE_NAME, multipartConfig);
            registration.setMultipartConfig(multipartConfig);
        }
    }

    /**
     * The upload location comes from the container's temp directory attribute, or else from the
     * java.io.tmpdir system property. If neither exists, this returns null and multipart handling
     * stays off.
     */
    protected MultipartConfigElement getMultipartConfig() {
        File tempDir = (File) this.servletContext.getAttribute(ServletContext.TEMPDIR);
        if (tempDir != null) {
            return new MultipartConfigElement(tempDir.getAbsolutePath());
        } else {
            String tmpDirPath = System.getProperty("java.io.tmpdir");
            if (tmpDirPath != null) {
                return new MultipartConfigElement(tmpDirPath);
            } else
                return null;
        }
    }
}

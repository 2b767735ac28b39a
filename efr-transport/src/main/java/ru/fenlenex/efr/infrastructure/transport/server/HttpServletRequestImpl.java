/*
 * Turns a request that arrived over the bus into a servlet request a DispatcherServlet can handle,
 * by filling in a Spring mock request. The constructor copies the method, raw path, raw query,
 * decoded query parameters, headers and body, in that order. Only after that does it parse
 * multipart content, because the file-upload parser reads the content type and body from this
 * request itself. Each multipart form field is stored twice: once as a part and once as an
 * ordinary request parameter.
 */
package ru.fenlenex.efr.infrastructure.transport.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPart;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceRequest;

/**
 * HTTP-запрос для DispatcherServlet, построенный из запроса, пришедшего по шине.
 */
public class HttpServletRequestImpl extends MockHttpServletRequest {

    private static final String UTF_8 = "UTF-8";

    public HttpServletRequestImpl(ServletContext servletContext, MultipartConfigElement multipartConfig,
                                  MicroServiceRequest request) throws IOException {
        super(servletContext, request.getMethod().name(), request.getURI().getRawPath());
        URI uri = request.getURI();
        setQueryString(uri.getRawQuery());
        // The query map is built from the raw URI, so its names and values are still
        // percent-encoded and must be decoded one by one. A name written without a value, as in
        // "?flag", comes back with a null value and is added as an empty string. Example:
        // "q=a%20b%26c" gives parameter q = "a b&c".
        MultiValueMap<String, String> query = UriComponentsBuilder.fromUri(uri).build().getQueryParams();
        query.forEach((name, values) -> values.forEach(value ->
                addParameter(decode(name), value == null ? "" : decode(value))));
        request.getHeaders().forEach((name, values) -> values.forEach(value -> addHeader(name, value)));
        // Headers are copied before this check, so a charset given in a Content-Type header takes
        // precedence over the UTF-8 default.
        if (getCharacterEncoding() == null) {
            // the URI of a bus request is encoded in UTF-8 by the client's URI builder
            setCharacterEncoding(UTF_8);
        }
        // The body must be in place before the multipart check, because parsing reads it from this
        // request.
        setContent(request.getBodyContent());
        // Multipart parsing happens only when a multipart config is supplied and the request has
        // multipart content. Otherwise the body stays raw and no parts are added.
        if (multipartConfig != null && ServletFileUpload.isMultipartContent(this)) {
            addParts(multipartConfig);
        }
    }

    /**
     * Parses the body with commons-fileupload, using the config's per-file and whole-request size
     * limits. A value of -1 in these limits means no limit.
     */
    private void addParts(MultipartConfigElement multipartConfig) throws IOException {
        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
        upload.setFileSizeMax(multipartConfig.getMaxFileSize());
        upload.setSizeMax(multipartConfig.getMaxRequestSize());
        List<FileItem> items;
        try {
            items = upload.parseRequest(new ServletRequestContext(this));
        } catch (FileUploadException e) {
            // Parse failures, including exceeded size limits, leave the constructor as an
            // IOException.
            throw new IOException(e);
        }
        for (FileItem item : items) {
            // Each item becomes a part with its field name and its file name, which is null for a
            // plain field. The item's whole content is held in memory.
            MockPart part = new MockPart(item.getFieldName(), item.getName(), item.get());
            if (item.getContentType() != null) {
                part.getHeaders().set("Content-Type", item.getContentType());
            }
            addPart(part);
            if (item.isFormField()) {
                // Form field values are decoded as UTF-8 whatever the request's character encoding
                // is.
                addParameter(item.getFieldName(), new String(item.get(), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The checked exception cannot occur for UTF-8, so it is rethrown unchecked.
     */
    private static String decode(String value) {
        try {
            return UriUtils.decode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

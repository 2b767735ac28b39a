/*
 * Spring MVC configuration that makes controller responses default to UTF-8. It walks the
 * registered message converters and, for each AbstractHttpMessageConverter, sets UTF-8 as the
 * default charset when none is set. It also rewrites the converter's supported media types so that
 * those without a charset carry UTF-8.
 */
package ru.fenlenex.efr.infrastructure.transport.config;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/** Задает кодировку для выходных потоков контроллеров (UTF-8) */
@Configuration
public class ControllersEncodingConfiguration extends WebMvcConfigurerAdapter {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** {@inheritDoc} */
	public void extendMessageConverters(
			List<HttpMessageConverter<?>> converters) {
		for (HttpMessageConverter<?> converter : converters) {
			// Only this base class offers the default-charset and supported-media-type setters
			// used below; other converters are left untouched.
			if (!(converter instanceof AbstractHttpMessageConverter)) {
			    continue;
			}
			AbstractHttpMessageConverter<?> httpMessageConverter = (AbstractHttpMessageConverter<?>) converter;
			// A converter that already has its own default charset keeps it.
			if (httpMessageConverter.getDefaultCharset() == null) {
				httpMessageConverter.setDefaultCharset(UTF8);
			}
			List<MediaType> supportedMediaTypes = httpMessageConverter.getSupportedMediaTypes();
			// A new list is filled and set back instead of editing the converter's list in place.
			List<MediaType> mediaTypes = new ArrayList<>(supportedMediaTypes.size());
			for (MediaType mediaType : supportedMediaTypes) {
				if (mediaType.getCharset() == null) {
					// For example, text/plain becomes text/plain;charset=UTF-8, while
					// application/json;charset=ISO-8859-1 stays as it is.
					mediaTypes.add(new MediaType(mediaType, UTF8));
				} else {
					mediaTypes.add(mediaType);
				}
			}
			httpMessageConverter.setSupportedMediaTypes(mediaTypes);
		}
	}
}

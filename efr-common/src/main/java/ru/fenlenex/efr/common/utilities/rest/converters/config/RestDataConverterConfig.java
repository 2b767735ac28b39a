/*
 * Spring MVC configuration that registers LocalDateFormatter for data binding and supplies its own
 * list of message converters: Jackson JSON, then resources, then raw byte arrays. Jackson is built
 * with date timestamps disabled so dates go out as text.
 */
package ru.fenlenex.efr.common.utilities.rest.converters.config;

import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import ru.fenlenex.efr.common.utilities.rest.converters.config.formatters.LocalDateFormatter;

/**
 * Конфигуратор конвертеров, необходимых при
 * передаче данных через rest интерфейс
 * <p>
 * При использовании на конечных rest интерфейсах
 * следует использоваться аннотацию @EnableRestDataConverters
 * для включения данной конфигурации
 */
@Configuration
public class RestDataConverterConfig extends WebMvcConfigurerAdapter {
    @Override
    public void addFormatters(FormatterRegistry registry) {
        // Formatters apply to binding request parameters and path variables, not to JSON bodies,
        // which go through the converters below.
        registry.addFormatter(new LocalDateFormatter());
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        Jackson2ObjectMapperBuilder builder = new Jackson2ObjectMapperBuilder();
        // Disabled so dates are written as ISO text rather than numeric timestamps or arrays.
        builder.featuresToDisable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // Because this method adds converters, Spring skips its default converters, so only the
        // three added here are used.
        converters.add(new MappingJackson2HttpMessageConverter(builder.build()));

        //конвертеры для всяких png и остальной бинарной информации
        converters.add(new ResourceHttpMessageConverter());
        converters.add(new ByteArrayHttpMessageConverter());
    }


}

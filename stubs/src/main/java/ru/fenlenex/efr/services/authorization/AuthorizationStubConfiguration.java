// Stand-in: the sign-in/authorization of the platform, which is not in this project. The principal of a
// request travels in one header as Base64 of its JSON; without the header it has no rights.
package ru.fenlenex.efr.services.authorization;

import java.io.IOException;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import ru.fenlenex.efr.infrastructure.transport.MicroServiceRequestInterceptor;
import ru.fenlenex.efr.services.auth.Right;

@Configuration
public class AuthorizationStubConfiguration {

    /** The header that carries the principal: Base64 of its JSON in UTF-8. */
    public static final String PRINCIPAL_HEADER = "efr-principal";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private static String currentHeader() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        return request.getHeader(PRINCIPAL_HEADER);
    }

    static PrincipalData decode(String header) {
        if (header == null) {
            return new PrincipalDataImpl();
        }
        try {
            return MAPPER.readValue(Base64.getDecoder().decode(header), PrincipalDataImpl.class);
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Bad " + PRINCIPAL_HEADER + " header", e);
        }
    }

    @Bean
    public PrincipalDataSource principalDataSource() {
        return () -> decode(currentHeader());
    }

    @Bean
    public SecurityContextFactory securityContextFactory() {
        return source -> new SecurityContext() {
            @Override
            public boolean implies(Right right) {
                return source.getPrincipalData().getRights().contains(right);
            }

            @Override
            public boolean implies(String permission) {
                return source.getPrincipalData().getRights().stream().anyMatch(right -> right.name().equals(permission));
            }
        };
    }

    @Bean
    public SecurityContext securityContext(SecurityContextFactory securityContextFactory,
                                           PrincipalDataSource principalDataSource) {
        return securityContextFactory.createContext(principalDataSource);
    }

    @Bean
    public MicroServiceRequestInterceptor principalForwardingInterceptor() {
        return (request, body) -> {
            String header = currentHeader();
            if (header != null) {
                request.getHeaders().set(PRINCIPAL_HEADER, header);
            }
        };
    }
}

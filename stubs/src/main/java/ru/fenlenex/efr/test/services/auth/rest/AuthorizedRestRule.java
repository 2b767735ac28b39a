// Stand-in: the test rule of the platform's authorization library, which is not in this project: a
// MockRestRule whose requests carry a principal.
package ru.fenlenex.efr.test.services.auth.rest;

import ru.fenlenex.efr.services.authorization.AuthorizationStubConfiguration;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.test.infrastructure.transport.rest.MockRest;
import ru.fenlenex.efr.test.infrastructure.transport.rest.MockRestRule;
import ru.fenlenex.efr.test.infrastructure.transport.rest.TransportFactory;

public class AuthorizedRestRule extends MockRestRule {

    private final PrincipalData defaultPrincipal;

    /** @param defaultPrincipal the principal of {@link #init()}; null sends none */
    public AuthorizedRestRule(PrincipalData defaultPrincipal, TransportFactory... transports) {
        super(transports);
        this.defaultPrincipal = defaultPrincipal;
    }

    @Override
    public MockRest init() {
        return defaultPrincipal == null ? super.init() : init(defaultPrincipal);
    }

    public MockRest init(PrincipalData principal) {
        return super.init().encodedHeader(AuthorizationStubConfiguration.PRINCIPAL_HEADER, principal);
    }
}

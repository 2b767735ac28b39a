// Stand-in: the rights check factory of the platform's authorization library, which is not in this project.
package ru.fenlenex.efr.services.authorization;

public interface SecurityContextFactory {
    SecurityContext createContext(PrincipalDataSource principalDataSource);
}

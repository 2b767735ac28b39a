// Stand-in: the principal source of the platform's authorization library, which is not in this project.
package ru.fenlenex.efr.services.authorization;

public interface PrincipalDataSource {
    PrincipalData getPrincipalData();
}

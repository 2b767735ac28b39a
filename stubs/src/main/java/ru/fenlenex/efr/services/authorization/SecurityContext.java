// Stand-in: the rights check of the platform's authorization library, which is not in this project.
package ru.fenlenex.efr.services.authorization;

import ru.fenlenex.efr.services.auth.Right;

public interface SecurityContext {
    boolean implies(Right right);

    boolean implies(String permission);
}

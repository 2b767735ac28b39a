// Stand-in: the rights of auth-service, which is not in this project (the values the project uses).
package ru.fenlenex.efr.services.auth;

public enum Right {
    ACCESS_CLIENTS_EXCEPT_MAIN_OFFICE,
    ACCESS_CLIENTS_MAIN_OFFICE,
    TASKS_MANAGEMENT,
    TASKS_SELF_MANAGEMENT_IN_FILIAL,
    TASKS_SELF_MANAGEMENT_IN_DIVISION
}

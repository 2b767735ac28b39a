/*
 * Builds an aggregation-model Task from an engine UserTaskInfo. Most of the data comes from the
 * task's ProcessInfo: the office, the client subject, the owner, and the current and super
 * processes. Each private converter returns null for null input, so a missing subject, date, super
 * process or owner becomes a null field rather than an error. The task itself and its ProcessInfo
 * must be non-null.
 */
package ru.fenlenex.efr.common.bpm.support.utils;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import ru.fenlenex.efr.bpm.model.aggregation.Client;
import ru.fenlenex.efr.bpm.model.aggregation.Owner;
import ru.fenlenex.efr.bpm.model.aggregation.Task;
import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.engine.ActivityIdentification;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;

public final class TasksHelper {
    private TasksHelper() {
    }

    public static Task toTask(UserTaskInfo task) {
        Task modelTask = new Task();
        ProcessInfo processInfo = task.getProcessInfo();

        modelTask.setId(task.getId());
        modelTask.setKey(task.getDefinitionKey());
        modelTask.setOffice(processInfo.getOfficeInfo());
        // When the process has no subject, toClient returns null and the task gets no client.
        modelTask.setClient(toClient(task.getProcessInfo().getSubject()));
        modelTask.setCreateDate(toOffSetDate(task.getCreateDate()));
        modelTask.setDueDate(toOffSetDate(task.getDueDate()));
        // ProcessInfo is passed where ActivityIdentification is expected. The top-level process is
        // therefore converted by the same code as its super process, which is null for a process
        // with no parent.
        modelTask.setCurrentProcess(toProcess(processInfo));
        modelTask.setSuperProcess(toProcess(processInfo.getSuperProcess()));
        modelTask.setOwner(toOwner(processInfo.getOwnerInfo()));

        return modelTask;
    }

    private static Client toClient(Subject subject) {
        if (subject == null) {
            return null;
        }
        // Arguments follow the Client constructor's order: client id, system id, surname, first
        // name, middle name.
        return new Client(subject.getClientId(), subject.getSystemId(),
                subject.getSurName(), subject.getFirstName(), subject.getMiddleName());
    }

    private static OffsetDateTime toOffSetDate(Date date) {
        // The instant is kept and shown at UTC. For example, a Date at epoch millisecond 0 becomes
        // 1970-01-01T00:00Z, whatever the JVM time zone is.
        return date != null ? date.toInstant().atOffset(ZoneOffset.UTC) : null;
    }

    // Fully qualified to avoid clashing with java.lang.Process
    private static ru.fenlenex.efr.bpm.model.aggregation.Process toProcess(ActivityIdentification processInfo) {
        return processInfo != null ? new ru.fenlenex.efr.bpm.model.aggregation.Process(processInfo.getId(), processInfo.getDefinitionKey(), processInfo.getServiceName()) : null;
    }

    private static Owner toOwner(PrincipalInfo ownerInfo) {
        // Owner takes personnel number, office, then second, first and middle name. The personnel
        // number is the one AssignedComparator matches against the principal.
        return ownerInfo != null ? new Owner(ownerInfo.getPersonnelNumber(),
                ownerInfo.getOffice(), ownerInfo.getSecondName(),
                ownerInfo.getFirstName(), ownerInfo.getMiddleName()) : null;
    }
}

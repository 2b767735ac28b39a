/*
 * Serves private, read-only lists of active tasks for an office or branch, converting each
 * UserTaskInfo to a Task through TasksHelper. availableTasks takes the office-or-branch scope from
 * a request parameter, requires the matching self-management right and uses the caller's own
 * office or branch. It then filters the tasks by an AssignedComparator built from the assigned
 * type, the principal and the security context. officeTasks and branchTasks take an explicit
 * four-character code and allow TASKS_MANAGEMENT holders any code, while holders of only the
 * self-management right see just their own office or branch.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.fenlenex.efr.bpm.model.aggregation.AssignedType;
import ru.fenlenex.efr.bpm.model.aggregation.OfficeType;
import ru.fenlenex.efr.bpm.model.aggregation.Task;
import ru.fenlenex.efr.common.bpm.support.controllers.api.TasksAggregationPrivateApi;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.common.bpm.support.exceptions.PermissionDeniedException;
import ru.fenlenex.efr.common.bpm.support.services.BpmService;
import ru.fenlenex.efr.common.bpm.support.utils.AssignedComparator;
import ru.fenlenex.efr.common.bpm.support.utils.TasksHelper;
import ru.fenlenex.efr.services.auth.Right;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;
import ru.fenlenex.efr.services.authorization.SecurityContext;

@RestController
public class TasksAggregationPrivateController implements TasksAggregationPrivateApi {

    /**
     * Office and branch codes must be exactly this long, so "12345" or "123" gets 400 before any
     * right is checked.
     */
    private static final int OFFICE_LEN = 4;

    private static final String TASKS_MANAGEMENT_REQUIRED = "Нет прав на мониторинг и переназначение задач между работниками подразделения";
    private static final String TASKS_SELF_MANAGEMENT_IN_DIVISION_REQUIRED = "Требуется наличие права для работы с задачами своего подразделения";
    private static final String TASKS_SELF_MANAGEMENT_IN_FILIAL_REQUIRED = "Требуется наличие права для работы с задачами своего РФ";

    private final BpmService bpmService;
    private final SecurityContext securityContext;
    private final PrincipalDataSource principalDataSource;

    public TasksAggregationPrivateController(BpmService bpmService, SecurityContext securityContext,
                                             PrincipalDataSource principalDataSource) {
        this.bpmService = bpmService;
        this.securityContext = securityContext;
        this.principalDataSource = principalDataSource;
    }

    @Override
    @GetMapping(value = "/private/bpm/task/available", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<List<Task>> availableTasks(@RequestParam String assignedType, @RequestParam String officeType) {
        OfficeType oType = OfficeType.fromValue(officeType);
        AssignedType aType = AssignedType.fromValue(assignedType);
        // If either parsed value is null, the request gets 400 before any right is checked.
        if (oType == null || aType == null) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
        }
        // Only BRANCH and OFFICE have right checks; any other OfficeType passes both checks and,
        // not being a branch, is served from the caller's office.
        boolean isBranch = oType == OfficeType.BRANCH;
        if (isBranch && !securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_FILIAL)) {
            throw new PermissionDeniedException(TASKS_SELF_MANAGEMENT_IN_FILIAL_REQUIRED);
        }
        if (oType == OfficeType.OFFICE && !securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_DIVISION)) {
            throw new PermissionDeniedException(TASKS_SELF_MANAGEMENT_IN_DIVISION_REQUIRED);
        }
        PrincipalData principalData = principalDataSource.getPrincipalData();
        // The comparator's check method decides, task by task, whether the task belongs to the
        // requested assigned type for this principal.
        AssignedComparator assignedComparator = new AssignedComparator(aType, principalData, securityContext);
        List<UserTaskInfo> tasks;
        if (isBranch) {
            tasks = bpmService.findActiveTaskInfoListByBranch(principalData.getBranch());
        } else {
            tasks = bpmService.findActiveTaskInfoListByOffice(principalData.getOffice());
        }

        return ResponseEntity.ok(tasks
                .stream()
                .filter(assignedComparator::check)
                .map(TasksHelper::toTask)
                .collect(Collectors.toList())
        );
    }

    @Override
    @GetMapping(value = "/private/bpm/task/office/{office}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<List<Task>> officeTasks(@PathVariable String office) {
        if (office.length() != OFFICE_LEN) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
        }
        // Example: a caller with only TASKS_SELF_MANAGEMENT_IN_DIVISION and office "0001" may
        // request "0001" but gets PermissionDeniedException for "0002"; a TASKS_MANAGEMENT holder
        // may request either.
        if (!securityContext.implies(Right.TASKS_MANAGEMENT) &&
                !(securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_DIVISION)
                        && office.equals(principalDataSource.getPrincipalData().getOffice()))) {
            throw new PermissionDeniedException(TASKS_MANAGEMENT_REQUIRED);
        }
        // Unlike availableTasks, no assignment filter is applied here, so every active task of the
        // office is returned.
        List<UserTaskInfo> tasks = bpmService.findActiveTaskInfoListByOffice(office);
        return ResponseEntity.ok(tasks.stream()
                .map(TasksHelper::toTask)
                .collect(Collectors.toList())
        );
    }

    @Override
    @GetMapping(value = "/private/bpm/task/branch/{branch}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<List<Task>> branchTasks(@PathVariable String branch) {
        if (branch.length() != OFFICE_LEN) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
        }
        // Same rule as officeTasks, using the filial self-management right and the caller's
        // branch.
        if (!securityContext.implies(Right.TASKS_MANAGEMENT) &&
                !(securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_FILIAL)
                        && branch.equals(principalDataSource.getPrincipalData().getBranch()))) {
            throw new PermissionDeniedException(TASKS_MANAGEMENT_REQUIRED);
        }
        // As with officeTasks, every active task of the branch is returned without an assignment
        // filter.
        List<UserTaskInfo> tasks = bpmService.findActiveTaskInfoListByBranch(branch);

        return ResponseEntity.ok(tasks.stream()
                .map(TasksHelper::toTask)
                .collect(Collectors.toList())
        );
    }
}

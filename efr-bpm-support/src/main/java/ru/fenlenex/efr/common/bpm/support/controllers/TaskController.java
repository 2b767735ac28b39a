/*
 * Exposes REST endpoints that read, complete, assign and release BPM user tasks; each one first
 * turns task ids into UserTaskInfo through BpmService.findTask. Reading checks the client-access
 * rights. An inactive task gets 410 GONE with a process view, and an active one gets 200 with a
 * task view. Completing uses the same inactive check before calling BpmService.completeTask.
 * Taking tasks validates the request, runs checkRights on the caller's SecurityContext and
 * resolves the target employee, then checks each task against that employee's own rights before
 * assigning it. Returning tasks checks management rights and ownership, then calls takeTask with a
 * null principal for each active task.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.camunda.bpm.engine.exception.NullValueException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.common.bpm.support.engine.behaviors.UserTaskRightBehavior;
import ru.fenlenex.efr.common.bpm.support.exceptions.ActivityNotFoundException;
import ru.fenlenex.efr.common.bpm.support.exceptions.PermissionDeniedException;
import ru.fenlenex.efr.common.bpm.support.exceptions.ProcessInstanceNotFoundException;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.model.TakeTasksRq;
import ru.fenlenex.efr.common.bpm.support.services.BpmService;
import ru.fenlenex.efr.common.bpm.support.utils.PrincipalInfoHelper;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.services.auth.EmployeesManageAuthServiceClient;
import ru.fenlenex.efr.services.auth.Right;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;
import ru.fenlenex.efr.services.authorization.SecurityContext;
import ru.fenlenex.efr.services.authorization.SecurityContextFactory;

@BPMPublicController
public class TaskController {
    /**
     * Passed as the timeout argument of employeesManageAuthServiceClient.getEmployee when tasks
     * are assigned to another employee.
     */
    private static final long TIME_OUT = 10L;
    private static final String DELIMITER = "/";
    /**
     * Paths are composed from this base, so TASK_INFO_PATH is "/bpm/task/{taskId}" and
     * COMPLETE_TASK_PATH is "/bpm/task/{taskId}/complete".
     */
    private static final String TASK_BPM_PATH = DELIMITER + "bpm" + DELIMITER + "task";
    public static final String TASK_INFO_PATH = TASK_BPM_PATH + DELIMITER + "{taskId}";
    public static final String COMPLETE_TASK_PATH = TASK_INFO_PATH + DELIMITER + "complete";
    public static final String TAKE_OWNER_TASK_PATH = TASK_BPM_PATH + DELIMITER + "owner" + DELIMITER + "take";
    public static final String RETURN_OWNER_TASK_PATH = TASK_BPM_PATH + DELIMITER + "owner" + DELIMITER + "return";
    private static final Log LOGGER = LogFactory.getLog(TaskController.class);
    private static final String TASK_MANAGEMENT_ACCESS_DENIED = "Нет прав на переназначение задач";

    private final BpmService bpmService;
    private final TaskRepresentationBuilder taskRepresentationBuilder;
    private final ProcessRepresentationBuilder processRepresentationBuilder;
    private final SecurityContext securityContext;
    private final SecurityContextFactory securityContextFactory;
    private final PrincipalDataSource principalDataSource;
    private final EmployeesManageAuthServiceClient employeesManageAuthServiceClient;

    @Autowired
    public TaskController(final BpmService bpmService,
                          final TaskRepresentationBuilder taskRepresentationBuilder,
                          final ProcessRepresentationBuilder processRepresentationBuilder,
                          final SecurityContext securityContext,
                          final SecurityContextFactory securityContextFactory,
                          final PrincipalDataSource principalDataSource,
                          final EmployeesManageAuthServiceClient employeesManageAuthServiceClient
    ) {
        this.bpmService = bpmService;
        this.taskRepresentationBuilder = taskRepresentationBuilder;
        this.processRepresentationBuilder = processRepresentationBuilder;
        this.securityContext = securityContext;
        this.securityContextFactory = securityContextFactory;
        this.principalDataSource = principalDataSource;
        this.employeesManageAuthServiceClient = employeesManageAuthServiceClient;
    }

    @GetMapping(TASK_INFO_PATH)
    public ResponseEntity getTaskInfo(@PathVariable final String taskId) {
        // Either of the two client-access rights is enough; only a caller holding neither is
        // rejected.
        if (!securityContext.implies(Right.ACCESS_CLIENTS_EXCEPT_MAIN_OFFICE)
                && !securityContext.implies(Right.ACCESS_CLIENTS_MAIN_OFFICE))
            throw new PermissionDeniedException("Нет прав на получение информации о задаче");

        final UserTaskInfo task = bpmService.findTask(taskId);
        // An inactive task still returns a body, built from its process by the process builder, so
        // the client gets the process state with status 410 rather than an error.
        if (!task.isActive()) return ResponseEntity
                .status(HttpStatus.GONE)
                .body(processRepresentationBuilder.build(task));
        return ResponseEntity
                .status(HttpStatus.OK)
                .body(taskRepresentationBuilder.build(task));
    }

    @PostMapping(COMPLETE_TASK_PATH)
    public ResponseEntity completeTask(@PathVariable final String taskId) {
        final UserTaskInfo task = bpmService.findTask(taskId);
        // Completion is skipped for inactive tasks, so a repeated complete request gets 410 with
        // the process view instead of reaching completeTask again.
        if (!task.isActive()) return ResponseEntity
                .status(HttpStatus.GONE)
                .body(processRepresentationBuilder.build(task));
        bpmService.completeTask(task);
        // After completion the response is built from the same task object through the process
        // builder, not the task builder.
        return ResponseEntity
                .status(HttpStatus.OK)
                .body(processRepresentationBuilder.build(task));
    }

    /**
     * Spring runs this in a new transaction and suspends any transaction of the caller, so the
     * assignments made in the loop belong to a transaction of their own.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @PutMapping(TAKE_OWNER_TASK_PATH)
    public ResponseEntity<Void> takeTasks(@RequestBody TakeTasksRq request) {
        // The request must carry at least one task id and a non-empty personnel number; otherwise
        // it gets 400 before BpmService is touched.
        if (request == null || CollectionUtils.isEmpty(request.getTaskIds())
                || StringUtils.isEmpty(request.getPersonnelNumber())) {
            return ResponseEntity.badRequest().build();
        }
        PrincipalData principalData = principalDataSource.getPrincipalData();
        // equals is called on the request value, which the check above guarantees is non-empty; a
        // match means the caller is assigning the tasks to himself.
        boolean isCurrentEmployee = request.getPersonnelNumber().equals(principalData.getPersonnelNumber());
        // Assigning to someone else also needs that person's office, because the office is passed
        // with the personnel number to the employee lookup below.
        if (!isCurrentEmployee && StringUtils.isEmpty(request.getOffice())) {
            return ResponseEntity.badRequest().build();
        }
        // Tasks are looked up in parallel, but Collectors.toList keeps the order of the request
        // ids.
        List<UserTaskInfo> userTaskInfoList = request.getTaskIds()
                .parallelStream()
                .map(bpmService::findTask)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(userTaskInfoList)) {
            return ResponseEntity.badRequest().build();
        }
        // Runs before the remote employee lookup, so a caller without rights gets
        // PermissionDeniedException and the auth service is never called.
        checkRights(isCurrentEmployee, userTaskInfoList);

        if (!isCurrentEmployee) {
            try {
                // For another employee, the principal is replaced by data fetched from the auth
                // service and converted by PrincipalInfoHelper; the caller's own principal is kept
                // only in the self case.
                principalData = PrincipalInfoHelper.convert(employeesManageAuthServiceClient.getEmployee(
                        request.getPersonnelNumber(),
                        request.getOffice(),
                        TIME_OUT)
                );
            } catch (RestClientException e) {
                // A failed lookup is logged and answered with 500, and no task is assigned.
                LOGGER.error("Ошибка при обработке запроса", e);
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
            }
        }

        takeTasks(userTaskInfoList, principalData);

        return ResponseEntity.ok().build();
    }

    /**
     * Checks and assigns the tasks one by one for the given principal, using a
     * UserTaskRightBehavior backed by a security context created for that principal rather than
     * for the caller. The first inactive or disallowed task stops the loop with an exception, and
     * tasks earlier in the list have by then already been passed to BpmService.takeTask.
     */
    private void takeTasks(List<UserTaskInfo> tasks, PrincipalData principalData) {
        UserTaskRightBehavior behavior = new UserTaskRightBehavior(
                principalData,
                securityContextFactory.createContext(() -> principalData)
        );
        // Converted once outside the loop and shared by every takeTask call.
        final PrincipalInfo principalInfo = PrincipalInfoHelper.convert(principalData);
        for (UserTaskInfo task : tasks) {
            if (!task.isActive()) {
                throw new ActivityNotFoundException(
                        String.format("Активная задача с идентификатором %s не найдена", task.getId())
                );
            }
            // The right is judged from three task attributes: the process initiator info, the
            // permission set for the element, and the forbidden-for-initiator setting.
            if (!behavior.hasRight(
                    task.getProcessInfo().getInitiatorProcessInfo(),
                    task.getPermissionForElement(),
                    task.getForbiddenExecuteForInitiatorProcess())) {
                throw new PermissionDeniedException("Нет прав на исполнение задачи");
            }
            bpmService.takeTask(task, principalInfo);
        }
    }

    /**
     * Проверка возможности переназначения задач
     *
     * @param isCurrentEmployee принять задачи себе или другому сотруднику
     * @param tasks             список задач для переназначения
     */
    private void checkRights(boolean isCurrentEmployee, List<UserTaskInfo> tasks) {
        boolean hasTaskManagement = securityContext.implies(Right.TASKS_MANAGEMENT);
        // Any one of these three rights grants the basic right to reassign.
        boolean hasRight = hasTaskManagement ||
                securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_FILIAL) || securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_DIVISION);

        // Минимальный функционал для владельца задач
        boolean hasRightTakeTasksOwner = hasTaskManagement ||
                tasks.stream().allMatch(x -> x.getProcessInfo().getOwnerInfo() == null);

        // Возможность переназначить задачу на другого сотрудника
        boolean hasTakeTasksOtherEmployee = hasTaskManagement || isCurrentEmployee;

        // All three conditions must hold. Example: a caller with only
        // TASKS_SELF_MANAGEMENT_IN_DIVISION who takes unowned tasks for himself passes; the same
        // caller is rejected if he names another personnel number or if any task already has an
        // owner.
        if (hasRight && hasRightTakeTasksOwner && hasTakeTasksOtherEmployee) {
            return;
        }

        throw new PermissionDeniedException(TASK_MANAGEMENT_ACCESS_DENIED);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @PutMapping(RETURN_OWNER_TASK_PATH)
    public ResponseEntity<Void> returnTasks(@RequestBody List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return ResponseEntity.badRequest().build();
        }

        boolean hasTaskManagement = securityContext.implies(Right.TASKS_MANAGEMENT);
        // TASKS_MANAGEMENT alone is enough; without it, one of the two self-management rights is
        // required.
        if (!hasTaskManagement &&
                !(securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_FILIAL) ||
                        securityContext.implies(Right.TASKS_SELF_MANAGEMENT_IN_DIVISION))) {
            throw new PermissionDeniedException(TASK_MANAGEMENT_ACCESS_DENIED);
        }

        List<UserTaskInfo> userTaskInfoList = ids
                .parallelStream()
                .map(bpmService::findTask)
                .collect(Collectors.toList());

        String personnelNumber = principalDataSource.getPrincipalData().getPersonnelNumber();
        // Without TASKS_MANAGEMENT the caller may return only tasks that have no owner or are
        // owned by his own personnel number; a single task with another owner rejects the whole
        // request before any task changes.
        if (!hasTaskManagement && existTaskOnAnotherOwner(userTaskInfoList, personnelNumber)) {
            throw new PermissionDeniedException(TASK_MANAGEMENT_ACCESS_DENIED);
        }

        // The loop stops at the first inactive task with ActivityNotFoundException, and the tasks
        // before it have already been released.
        userTaskInfoList.forEach(task -> {
            if (!task.isActive()) {
                throw new ActivityNotFoundException(String.format("Активная задача с идентификатором %s не найдена", task.getId()));
            }

            try {
                // The null principal info is the only difference from the call in the private
                // takeTasks.
                bpmService.takeTask(task, null);
            } catch (NullValueException e) {
                LOGGER.error(e.getMessage(), e);
                // A NullValueException from the engine is logged and reported as a missing process
                // instance for the task's process id.
                throw new ProcessInstanceNotFoundException(task.getProcessId());
            }
        });

        return ResponseEntity.ok().build();
    }

    /**
     * True if any task has an owner whose personnel number differs from the given one; tasks
     * without an owner never match. Example: with owners [null, "123"], the number "123" gives
     * false and "456" gives true.
     */
    private static boolean existTaskOnAnotherOwner(List<UserTaskInfo> userTaskInfoList, String personnelNumber) {
        return userTaskInfoList.stream().anyMatch((task) ->
                task.getProcessInfo().getOwnerInfo() != null &&
                        !task.getProcessInfo().getOwnerInfo().getPersonnelNumber().equals(personnelNumber)
        );
    }
}

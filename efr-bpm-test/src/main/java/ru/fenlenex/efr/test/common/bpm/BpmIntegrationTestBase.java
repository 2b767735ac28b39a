/*
 * Base for Spring integration tests of BPM REST endpoints: it starts processes and subprocesses,
 * reads process and task state, takes, completes and returns tasks, and simulates a finished
 * subprocess, all through the AuthorizedRestRule. Requests go either as the rule's default
 * principal (init()) or as a given PrincipalData. Many calls come in pairs: a raw form returning
 * ResultActions for custom checks, and a Success form that asserts the expected status and returns
 * the body. Asynchronous engine progress is followed by polling the process representation with
 * Awaitility until a condition holds or a user task is active. The Camunda ProcessEngine is used
 * directly only to find the execution waiting at a call activity.
 */
package ru.fenlenex.efr.test.common.bpm;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.awaitility.Awaitility;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.runtime.Execution;
import org.junit.Rule;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;

import ru.fenlenex.efr.bpm.model.aggregation.AssignedType;
import ru.fenlenex.efr.bpm.model.aggregation.OfficeType;
import ru.fenlenex.efr.bpm.model.aggregation.Task;
import ru.fenlenex.efr.common.bpm.support.Subject;
import ru.fenlenex.efr.common.bpm.support.engine.SetInitiatorProcessListener;
import ru.fenlenex.efr.common.bpm.support.model.ActivityInfo;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.model.ProcessRepresentation;
import ru.fenlenex.efr.common.bpm.support.model.StartSubprocessRq;
import ru.fenlenex.efr.common.bpm.support.model.SubprocessCompletedRq;
import ru.fenlenex.efr.common.bpm.support.model.TakeTasksRq;
import ru.fenlenex.efr.common.bpm.support.model.TaskRepresentation;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.services.auth.Right;
import ru.fenlenex.efr.services.authorization.PrincipalData;
import ru.fenlenex.efr.services.authorization.PrincipalDataImpl;
import ru.fenlenex.efr.test.infrastructure.transport.rest.ResultActions;
import ru.fenlenex.efr.test.services.auth.rest.AuthorizedRestRule;

import static java.util.Arrays.asList;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static ru.fenlenex.efr.test.infrastructure.transport.rest.matchers.MockRestResultMatchers.content;
import static ru.fenlenex.efr.test.infrastructure.transport.rest.matchers.MockRestResultMatchers.status;

/**
 * Subclasses supply the base path for process and task endpoints through the constructor; the
 * subprocess, available-task and subprocess-completion endpoints ignore it and use the fixed
 * private prefix.
 */
public class BpmIntegrationTestBase {

    /**
     * Default total wait in milliseconds for the polling helpers when no timeout is passed.
     */
    private static final int WAIT_CONDITION_TIMEOUT = 10000;
    /**
     * Each wait is split into this many polls, so the default 10000 ms wait polls every 10000 /
     * 100 = 100 ms; any timeout below 100 ms gives a zero interval through integer division.
     */
    private static final int WAIT_CONDITION_ITERATION_COUNT = 100;
    public static final String TASK_ID_NAME = "taskId";

    /**
     * Fixed prefix for endpoints that do not depend on the subclass base path.
     */
    private static final String PRIVATE = "/private";
    private static final String AVAILABLE_TASKS_PATH = PRIVATE + "/bpm/task/available";
    private static final String OFFICE_CODE = "Офис";
    private static final String BRANCH_CODE = "Филиал";

    /**
     * These three principals are built from field initializers, so the create methods run during
     * construction; a subclass overriding them runs before its own fields are initialized. The
     * first two hold every Right, the third holds none.
     */
    protected PrincipalData user = createUser();
    protected PrincipalData inspector = createInspector();
    protected PrincipalData principalDataWithoutRights = createPrincipalDataWithoutRights();
    /**
     * Used only to query executions directly in fireSubprocessFinished.
     */
    @Autowired
    private ProcessEngine processEngine;
    /**
     * Must stay public for JUnit 4 to apply it as a rule; it is injected by the Spring test
     * context and builds every REST call here.
     */
    @Autowired
    @Rule
    public AuthorizedRestRule mockRest;
    /**
     * Prefix prepended to the process and task endpoint paths, for example basePath +
     * "/bpm/process/{id}".
     */
    private String basePath;

    /**
     * The base path should be given without a trailing slash, since every path appended to it
     * starts with one.
     */
    public BpmIntegrationTestBase(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Posts the start request for the process definition key as the default principal; the raw
     * result lets a test check failure statuses itself.
     */
    protected ResultActions<ProcessRepresentation> startProcess(String key, Object data) throws Exception {
        return mockRest.init()
                .path(basePath + "/bpm/process/definition/{key}/start")
                .variable("key", key)
                .post(data, ProcessRepresentation.class);
    }

    /**
     * Same request as the two-argument form, but sent as the given initiator.
     */
    protected ResultActions<ProcessRepresentation> startProcess(String key, Object data, PrincipalData initiator) throws Exception {
        return mockRest.init(initiator)
                .path(basePath + "/bpm/process/definition/{key}/start")
                .variable("key", key)
                .post(data, ProcessRepresentation.class);
    }

    /**
     * Expects 201 Created, not 200, and returns the created process representation.
     */
    protected ProcessRepresentation startProcessSuccess(String key, Object request) throws Exception {
        return startProcess(key, request)
                .andExpectSafe(status(ProcessRepresentation.class).isCreated())
                .andReturnBody();
    }

    protected ProcessRepresentation startProcessSuccess(String key, Object request, PrincipalData initiator) throws Exception {
        return startProcess(key, request, initiator)
                .andExpectSafe(status(ProcessRepresentation.class).isCreated())
                .andReturnBody();
    }

    /**
     * Builds a StartSubprocessRq whose super-process activity info and third argument are random
     * UUID values, so each call is independent of any real parent process. The subject is null in
     * this form.
     */
    protected ResultActions<ProcessRepresentation> startSubprocess(String key,
                                                                   Map<String, Object> variables,
                                                                   PrincipalData initiator,
                                                                   PrincipalData owner) throws Exception {
        // The same random ActivityInfo object is passed as both of the first two request
        // arguments.
        ActivityInfo superProcess = generateActivityInfo();
        // A null initiator or owner becomes a null PrincipalInfo through toPrincipalInfo rather
        // than failing.
        StartSubprocessRq request = new StartSubprocessRq(superProcess, superProcess, generateString(), variables, null,
                toPrincipalInfo(initiator), toPrincipalInfo(owner));

        // The request is authenticated as the owner, not the initiator, and goes to the private
        // path regardless of basePath.
        return mockRest.init(owner)
                .path(PRIVATE + "/bpm/subprocess/definition/{key}/start")
                .variable("key", key)
                .post(request, ProcessRepresentation.class);
    }

    /**
     * Same as the four-argument form except that the given subject is put into the request.
     */
    protected ResultActions<ProcessRepresentation> startSubprocess(String key,
                                                                   Map<String, Object> variables,
                                                                   PrincipalData initiator,
                                                                   PrincipalData owner,
                                                                   Subject subject) throws Exception {
        ActivityInfo superProcess = generateActivityInfo();
        StartSubprocessRq request = new StartSubprocessRq(superProcess, superProcess, generateString(), variables, subject,
                toPrincipalInfo(initiator), toPrincipalInfo(owner));

        return mockRest.init(owner)
                .path(PRIVATE + "/bpm/subprocess/definition/{key}/start")
                .variable("key", key)
                .post(request, ProcessRepresentation.class);
    }

    /**
     * Asserts 201 Created for a subprocess start and returns the representation.
     */
    protected ProcessRepresentation startSubprocessSuccess(String key,
                                                           Map<String, Object> variables,
                                                           PrincipalData initiator,
                                                           PrincipalData owner) throws Exception {
        return startSubprocess(key, variables, initiator, owner)
                .andExpectSafe(status(ProcessRepresentation.class).isCreated())
                .andReturnBody();
    }

    protected ProcessRepresentation startSubprocessSuccess(String key,
                                                           Map<String, Object> variables,
                                                           PrincipalData initiator,
                                                           PrincipalData owner,
                                                           Subject subject) throws Exception {
        return startSubprocess(key, variables, initiator, owner, subject)
                .andExpectSafe(status(ProcessRepresentation.class).isCreated())
                .andReturnBody();
    }

    /**
     * Reads the process by id as the default principal.
     */
    protected ResultActions<ProcessRepresentation> getProcessRepresentation(String processId) throws Exception {
        return mockRest.init()
                .path(basePath + "/bpm/process/{id}")
                .variable("id", processId)
                .get(ProcessRepresentation.class);
    }

    protected ResultActions<ProcessRepresentation> getProcessRepresentation(String processId,
                                                                            PrincipalData principalData) throws Exception {
        return mockRest.init(principalData)
                .path(basePath + "/bpm/process/{id}")
                .variable("id", processId)
                .get(ProcessRepresentation.class);
    }

    /**
     * Asserts 200 OK and returns the body; the polling helpers call this on every iteration, so a
     * non-OK response during a wait fails it.
     */
    protected ProcessRepresentation getProcessRepresentationSuccess(String processId) throws Exception {
        return getProcessRepresentation(processId)
                .andExpectSafe(status(ProcessRepresentation.class).isOk())
                .andReturnBody();
    }

    protected ProcessRepresentation getProcessRepresentationSuccess(String processId,
                                                                    PrincipalData principalData) throws Exception {
        return getProcessRepresentation(processId, principalData)
                .andExpectSafe(status(ProcessRepresentation.class).isOk())
                .andReturnBody();
    }

    /**
     * Reads the body as String so the error text can be matched: the call must return 403
     * Forbidden with exactly the expected rights message, and any other text fails.
     */
    protected void processRepresentationForbidden(String processId, PrincipalData principalData) throws Exception {
        mockRest.init(principalData)
                .path(basePath + "/bpm/process/{id}")
                .variable("id", processId)
                .get(String.class)
                .andExpectSafe(status(String.class).is(HttpStatus.FORBIDDEN))
                .andExpectSafe(content(String.class).body(
                        is("Нет прав на получение информации о процессе")));
    }

    /**
     * Posts the completion payload for the task id as the default principal using the client's
     * default timeout.
     */
    protected ResultActions<ProcessRepresentation> completeUserTask(ActivityInfo task,
                                                                    Object request) throws Exception {
        return mockRest.init()
                .path(basePath + "/bpm/task/{taskId}/complete")
                .variable("taskId", task.getId())
                .post(request, ProcessRepresentation.class);
    }

    /**
     * The timeout here is passed to setTimeoutInSeconds, so it is in seconds, unlike the
     * millisecond timeouts of the wait helpers.
     */
    protected ResultActions<ProcessRepresentation> completeUserTask(ActivityInfo task,
                                                                    Object request,
                                                                    long timeout) throws Exception {
        return mockRest.init()
                .setTimeoutInSeconds(timeout)
                .path(basePath + "/bpm/task/{taskId}/complete")
                .variable("taskId", task.getId())
                .post(request, ProcessRepresentation.class);
    }

    protected ResultActions<ProcessRepresentation> completeUserTask(ActivityInfo task,
                                                                    Object request,
                                                                    PrincipalData principalData) throws Exception {
        return mockRest.init(principalData)
                .path(basePath + "/bpm/task/{taskId}/complete")
                .variable("taskId", task.getId())
                .post(request, ProcessRepresentation.class);
    }

    protected ResultActions<ProcessRepresentation> completeUserTask(ActivityInfo task,
                                                                    Object request,
                                                                    PrincipalData principalData,
                                                                    long timeout) throws Exception {
        return mockRest.init(principalData)
                .setTimeoutInSeconds(timeout)
                .path(basePath + "/bpm/task/{taskId}/complete")
                .variable("taskId", task.getId())
                .post(request, ProcessRepresentation.class);
    }

    /**
     * Each Success overload delegates to the matching raw overload and asserts 200 OK before
     * returning the resulting process representation.
     */
    protected ProcessRepresentation completeUserTaskSuccess(ActivityInfo task,
                                                            Object request) throws Exception {
        return completeUserTask(task, request)
                .andExpectSafe(status(ProcessRepresentation.class).isOk())
                .andReturnBody();
    }

    protected ProcessRepresentation completeUserTaskSuccess(ActivityInfo task,
                                                            Object request,
                                                            long timeout) throws Exception {
        return completeUserTask(task, request, timeout)
                .andExpectSafe(status(ProcessRepresentation.class).isOk())
                .andReturnBody();
    }

    protected ProcessRepresentation completeUserTaskSuccess(ActivityInfo task,
                                                            Object request,
                                                            PrincipalData principalData) throws Exception {
        return completeUserTask(task, request, principalData)
                .andExpectSafe(status(ProcessRepresentation.class).isOk())
                .andReturnBody();
    }

    protected ProcessRepresentation completeUserTaskSuccess(ActivityInfo task,
                                                            Object request,
                                                            PrincipalData principalData,
                                                            long timeout) throws Exception {
        return completeUserTask(task, request, principalData, timeout)
                .andExpectSafe(status(ProcessRepresentation.class).isOk())
                .andReturnBody();
    }

    /**
     * Fetches the task view for the activity's id as the default principal.
     */
    protected ResultActions<TaskRepresentation> getTaskRepresentation(ActivityInfo userTask) throws Exception {
        return mockRest.init()
                .path(basePath + "/bpm/task/{taskId}")
                .variable("taskId", userTask.getId())
                .get(TaskRepresentation.class);

    }

    protected TaskRepresentation getTaskRepresentationSuccess(ActivityInfo userTask) throws Exception {
        return getTaskRepresentation(userTask)
                .andExpectSafe(status(TaskRepresentation.class).isOk())
                .andReturnBody();
    }

    /**
     * Claims the task for the user, then builds an ActivityInfo from the task so it can be passed
     * to completeUserTask; only id and definition key are set.
     */
    protected ActivityInfo takeTask(Task task, PrincipalData user) throws Exception {
        // takeTasks already asserts 200 OK, so this second status check only repeats it.
        takeTasks(user, task.getId())
                .andExpect(status().isOk());
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.setId(task.getId());
        activityInfo.setDefinitionKey(task.getKey());

        return activityInfo;
    }

    /**
     * Looks up an unassigned branch task with the given definition key inside the given process,
     * takes the first match and claims it; with no match a NotFoundException is thrown before
     * anything is claimed.
     */
    protected ActivityInfo takeTask(String taskDefinition, String processId, PrincipalData user) throws Exception {
        // The list comes from getNotAssigmentTasks for the same user, so only tasks visible to
        // that user can be found.
        Task task = getNotAssigmentTasks(user).stream()
                .filter(t -> t.getKey().equals(taskDefinition))
                .filter(t -> t.getCurrentProcess().getId().equals(processId))
                .findFirst()
                .orElseThrow(NotFoundException::new);

        return takeTask(task, user);
    }

    /**
     * The body carries the user's personnel number and office along with the ids; the request is
     * sent as that same user, and a non-OK status fails the test.
     */
    protected ResultActions<Void> takeTasks(PrincipalData user, String... taskIds) throws Exception {
        return mockRest.init(user)
                .path(basePath + "/bpm/task/owner/take")
                .put(new TakeTasksRq(user.getPersonnelNumber(), asList(taskIds), user.getOffice()), Void.class)
                .andExpectSafe(status(Void.class).isOk());
    }

    /**
     * Получает список задач, которые не назначены ни на какого пользователя
     *
     * @param user - пользователь
     * @return список задач
     * @throws Exception - в случае ошибки
     */
    protected List<Task> getNotAssigmentTasks(PrincipalData user) throws Exception {
        // The anonymous subclass keeps the generic List<Task> type at runtime so the JSON body can
        // be read as a list of Task rather than raw maps.
        ParameterizedTypeReference<List<Task>> responseType = new ParameterizedTypeReference<List<Task>>() {
        };
        // Uses the fixed private path, filtered to NOT_ASSIGNED tasks of BRANCH office type.
        return mockRest.init(user)
                .path(AVAILABLE_TASKS_PATH)
                .param("assignedType", AssignedType.NOT_ASSIGNED.toString())
                .param("officeType", OfficeType.BRANCH.toString())
                .get(responseType)
                .andExpectSafe(status(responseType).isOk())
                .andReturnBody();
    }

    /**
     * Waits as the default user with the default 10000 ms timeout.
     */
    protected ActivityInfo waitForActiveTask(ProcessRepresentation process, String taskDefinition) throws Exception {
        return waitForActiveTask(process, taskDefinition, user);
    }

    protected ActivityInfo waitForActiveTask(ProcessRepresentation process,
                                             String taskDefinition,
                                             PrincipalData user) throws Exception {
        return waitForActiveTask(process, taskDefinition, user, WAIT_CONDITION_TIMEOUT);
    }

    /**
     * Polls the process as the given user until it reports an active user task, then checks its
     * definition key when one is given. A null taskDefinition accepts any active task.
     */
    protected ActivityInfo waitForActiveTask(ProcessRepresentation process,
                                             String taskDefinition,
                                             PrincipalData user,
                                             int timeout) throws Exception {
        String processId = process.getId();
        // The condition only checks for a non-null active user task; it does not look at which
        // task it is.
        Function<ProcessRepresentation, Boolean> condition = p -> p.getActiveUserTask() != null;
        int sleepTime = timeout / WAIT_CONDITION_ITERATION_COUNT;
        // Awaitility throws its own timeout exception if the condition is still false after the
        // timeout, so the assertion below is reached only after a successful poll.
        Awaitility.with().pollInterval(sleepTime, TimeUnit.MILLISECONDS).and().atMost(timeout, TimeUnit.MILLISECONDS).await()
                .until(() -> condition.apply(getProcessRepresentationSuccess(processId, user)));
        // The process is fetched once more after the wait, and the returned task comes from this
        // fresh read, not from the read that satisfied the poll.
        ProcessRepresentation processRepresentation = getProcessRepresentationSuccess(processId, user);

        assertThat("Не дождались выполнения условия для процесса " + processId + " за " + timeout + " мс.",
                   condition.apply(processRepresentation), is(true));

        ActivityInfo activeUserTask = processRepresentation.getActiveUserTask();
        // For example, waiting for "approve" when the active task's key is "review" fails here,
        // even though some task became active.
        if (taskDefinition != null) {
            assertThat("Неожиданный тип задачи", activeUserTask.getDefinitionKey(), is(taskDefinition));
        }

        return activeUserTask;
    }

    /**
     * Polls as the default principal with the default 10000 ms timeout.
     */
    protected ProcessRepresentation waitProcessCondition(String processId,
                                                         Function<ProcessRepresentation, Boolean> condition) throws Exception {
        return waitProcessCondition(processId, condition, WAIT_CONDITION_TIMEOUT);
    }

    /**
     * Polls the process as the default principal until the caller's condition returns true, then
     * returns a freshly read representation that the condition is checked against once more.
     */
    protected ProcessRepresentation waitProcessCondition(String processId,
                                                         Function<ProcessRepresentation, Boolean> condition,
                                                         int timeout) throws Exception {
        // A 5000 ms timeout gives 5000 / 100 = 50 ms between polls.
        int sleepTime = timeout / WAIT_CONDITION_ITERATION_COUNT;
        Awaitility.with().pollInterval(sleepTime, TimeUnit.MILLISECONDS).and().atMost(timeout, TimeUnit.MILLISECONDS).await()
                .until(() -> condition.apply(getProcessRepresentationSuccess(processId)));
        ProcessRepresentation processRepresentation = getProcessRepresentationSuccess(processId);

        assertThat("Не дождались выполнения условия для процесса " + processId + " за " + timeout + " мс.",
                   condition.apply(processRepresentation), is(true));

        return processRepresentation;
    }

    /**
     * Изображает событие "Подпроцесс завершён"
     *
     * @param processId           - идентификатор текущего процесса
     * @param callActivityName    - идентификатор callActivity подпроцесса
     * @param subprocessVariables - переменные процесса
     * @throws Exception - в случае ошибки
     */
    protected void fireSubprocessFinished(String processId,
                                          String callActivityName,
                                          Map<String, Object> subprocessVariables) throws Exception {
        // The engine is queried directly because the execution id waiting at the call activity is
        // not taken from the REST representation here.
        RuntimeService runtimeService = processEngine.getRuntimeService();
        // singleResult throws if more than one execution matches the process and activity, and
        // returns null if none does.
        Execution execution = runtimeService.createExecutionQuery()
                .processInstanceId(processId)
                .activityId(callActivityName)
                .singleResult();
        // A null execution means the process is not waiting at that call activity, so the test
        // fails here before any REST call.
        assertThat("У процесса " + processId + " не наден активный execution для activity " + callActivityName,
                   execution, notNullValue());
        // Posts the variables to the private completion endpoint keyed by the execution id, as the
        // default principal, and expects 200 OK.
        mockRest
                .init()
                .path(PRIVATE + "/bpm/subprocess/completed/{executionId}")
                .variable("executionId", execution.getId())
                .post(new SubprocessCompletedRq(subprocessVariables), String.class)
                .andExpectSafe(status(String.class).isOk());
    }

    /**
     * Regular test user with every Right value, in the shared office and branch; protected so
     * subclasses can replace it.
     */
    protected PrincipalData createUser() {
        PrincipalDataImpl principalData = new PrincipalDataImpl();
        principalData.setFirstName("Василий");
        principalData.setMiddleName("Олегович");
        principalData.setSecondName("Сотрудник");
        principalData.setOffice(OFFICE_CODE);
        principalData.setBranch(BRANCH_CODE);
        principalData.setPersonnelNumber("user_personnel_number");
        principalData.setRights(asList(Right.values()));

        return principalData;
    }

    /**
     * Second principal with the same office, branch and full rights as the default user; it
     * differs only in names and personnel number, so tests can act as two different people with
     * equal rights.
     */
    protected PrincipalData createInspector() {
        PrincipalDataImpl principalData = new PrincipalDataImpl();
        principalData.setFirstName("Александр");
        principalData.setMiddleName("Петрович");
        principalData.setSecondName("Контролер");
        principalData.setOffice(OFFICE_CODE);
        principalData.setBranch(BRANCH_CODE);
        principalData.setPersonnelNumber("inspector_personnel_number");
        principalData.setRights(asList(Right.values()));

        return principalData;
    }

    /**
     * Principal with an empty rights list in the same office and branch, for checks that access is
     * refused. It returns the concrete type, unlike the other two factories.
     */
    protected PrincipalDataImpl createPrincipalDataWithoutRights() {
        PrincipalDataImpl principalData = new PrincipalDataImpl();
        principalData.setFirstName("Имя");
        principalData.setMiddleName("Отчество");
        principalData.setSecondName("Бесправный");
        principalData.setOffice(OFFICE_CODE);
        principalData.setBranch(BRANCH_CODE);
        principalData.setPersonnelNumber("sdd");
        principalData.setRights(Collections.emptyList());

        return principalData;
    }

    /**
     * Sends the task ids as a plain list body as the default principal and expects 200 OK.
     */
    protected ResultActions<Void> returnTasks(String... taskIds) throws Exception {
        return mockRest.init()
                .path(basePath + "/bpm/task/owner/return")
                .put(asList(taskIds), Void.class)
                .andExpectSafe(status(Void.class).isOk());
    }

    /**
     * A random UUID string, so every generated value differs between calls.
     */
    private static String generateString() {
        return UUID.randomUUID().toString();
    }

    private static ActivityInfo generateActivityInfo() {
        ActivityInfo result = new ActivityInfo();
        result.setId(generateString());
        result.setDefinitionKey(generateString());
        result.setServiceName(generateString());

        return result;
    }

    private static PrincipalInfo toPrincipalInfo(PrincipalData principalData) {
        // Lets the subprocess helpers accept a null initiator or owner and send a null
        // PrincipalInfo.
        if (principalData == null) {
            return null;
        }

        return SetInitiatorProcessListener.toPrincipalInfo(principalData);
    }
}

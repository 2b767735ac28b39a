/*
 * Test base class for Camunda process tests. Before each test it clears registered mocks, deploys
 * the remote-subprocess wrapper process and stubs the principal data source with a fixed personnel
 * number, so every directly started process gets initiator, owner, office and branch variables
 * from that principal. Subclasses start processes through the builder helpers, swap delegates for
 * Mockito mocks registered with Mocks, and replace called subprocesses with generated one-step
 * BPMN models deployed on the fly. Async jobs are drained before assertions made through
 * assertAfterAsyncJobsThat and again after each test, polling every 50 ms for up to one second by
 * default.
 */
package ru.fenlenex.efr.test.common.bpm;

import java.util.Collection;

import org.camunda.bpm.engine.ProcessEngineConfiguration;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.delegate.BpmnError;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.impl.test.TestHelper;
import org.camunda.bpm.engine.repository.DeploymentBuilder;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.runtime.ProcessInstantiationBuilder;
import org.camunda.bpm.engine.test.ProcessEngineRule;
import org.camunda.bpm.engine.test.assertions.bpmn.BpmnAwareAssertions;
import org.camunda.bpm.engine.test.assertions.bpmn.ProcessInstanceAssert;
import org.camunda.bpm.engine.test.mock.Mocks;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.builder.ServiceTaskBuilder;
import org.camunda.bpm.model.bpmn.instance.ExtensionElements;
import org.camunda.bpm.model.bpmn.instance.StartEvent;
import org.camunda.bpm.model.bpmn.instance.UserTask;
import org.camunda.bpm.model.bpmn.instance.camunda.CamundaProperties;
import org.camunda.bpm.model.bpmn.instance.camunda.CamundaProperty;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.core.Is;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;

import ru.fenlenex.efr.common.bpm.support.engine.CustomBpmnParseListener;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.engine.SetInitiatorProcessListener;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.services.StartProcessMode;
import ru.fenlenex.efr.services.authorization.PrincipalDataImpl;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;

public class BpmProcessTestBase {

    private static final String MOCK_SUBPROCESS_RESOURCE = "mock-subprocess.bpmn20.xml";
    private static final String MOCK_DEPLOYMENT_NAME = "MockDeployment";

    private static final String ERROR_CODE_PROPERTY = "errorCode";
    private static final String ERROR_MESSAGE_PROPERTY = "message";

    /**
     * Poll interval, in milliseconds, for checking whether the job executor has run out of jobs.
     */
    private static final long INTERVAL_MILLISECONDS = 50;
    /**
     * Default upper bound, in milliseconds, on the wait for pending jobs when no explicit limit is
     * given.
     */
    private static final long MAX_MILLISECONDS_TO_WAIT = 1000L;

    /**
     * Injected from the Spring context (see BpmProcessTestConfig), so the test must run with that
     * context; JUnit then applies the rule around each test method.
     */
    @Autowired
    @Rule
    public ProcessEngineRule processEngineRule;

    @Autowired
    private PrincipalDataSource principalDataSource;

    /**
     * Permission written into the user task of subprocesses built by mockSubprocessWithUserTask;
     * reset before each test.
     */
    private String mockPermissionForCreatedUserTask;

    @Before
    public void setUp() {
        // Clears mocks registered by an earlier test so a stale handler cannot be resolved by name
        // in this one.
        Mocks.reset();
        deployInternalProcesses();
        PrincipalDataImpl principalData = new PrincipalDataImpl();
        principalData.setPersonnelNumber("PersonnelNumber");
        // Mockito.when works only on a mock, so the context must supply principalDataSource as a
        // Mockito mock.
        Mockito.when(principalDataSource.getPrincipalData()).thenReturn(principalData);
        mockPermissionForCreatedUserTask="permission";
    }

    @After
    public void tearDown() {
        // Drains jobs still queued by the test so they do not run during the next test.
        executeJobs();
    }

    /**
     * Start mode CALL_ACTIVITY makes the process start as if called from a parent, and unlike
     * createProcessInstanceByKey no initiator or owner variables are set.
     */
    protected ProcessInstantiationBuilder createSubprocessInstanceByKey(String key) {
        return runtimeService().createProcessInstanceByKey(key)
                .setVariable(ProcessVariablesAdapter.START_PROCESS_MODE, StartProcessMode.CALL_ACTIVITY);
    }

    protected ProcessInstantiationBuilder createProcessInstanceByKey(String processKey) {
        // The same principal is used as both initiator and owner, and office and branch are taken
        // from it.
        PrincipalInfo principalInfo = SetInitiatorProcessListener.toPrincipalInfo(principalDataSource.getPrincipalData());
        return runtimeService()
                .createProcessInstanceByKey(processKey)
                .setVariable(ProcessVariablesAdapter.START_PROCESS_MODE, StartProcessMode.DIRECT_PROCESS)
                .setVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY, principalInfo)
                .setVariable(ProcessVariablesAdapter.OWNER_INFO_KEY, principalInfo)
                .setVariable(ProcessVariablesAdapter.OFFICE_INFO_KEY, principalInfo.getOffice())
                .setVariable(ProcessVariablesAdapter.BRANCH_INFO_KEY,principalInfo.getBranch());
    }

    protected RuntimeService runtimeService() {
        return processEngineRule.getRuntimeService();
    }

    protected RepositoryService repositoryService() {
        return processEngineRule.getRepositoryService();
    }

    protected ProcessEngineConfiguration getProcessEngineConfiguration() {
        return processEngineRule.getProcessEngine().getProcessEngineConfiguration();
    }

    /**
     * Runs pending jobs first, so the assertion sees the state reached after async continuations
     * and timers that are already due.
     */
    protected ProcessInstanceAssert assertAfterAsyncJobsThat(ProcessInstance processInstance) {
        executeJobs();
        return BpmnAwareAssertions.assertThat(processInstance);
    }

    protected ProcessInstanceAssert assertAfterAsyncJobsThat(ProcessInstance processInstance, long maxMillisToWait){
        executeJobs(maxMillisToWait);
        return BpmnAwareAssertions.assertThat(processInstance);
    }

    /**
     * Registers the mock under the class's canonical name, so an expression using that name
     * resolves to the mock through MockElResolver.
     */
    protected <T> T mockHandler(Class<T> classToMock) {
        return mockHandler(classToMock, classToMock.getCanonicalName());
    }

    protected <T> T mockHandler(Class<T> classToMock, String name) {
        T mock = Mockito.mock(classToMock);
        Mocks.register(name, mock);
        return mock;
    }

    /**
     * Deploys a process with the given key whose only step is a service task, so a call to that
     * key reaches it; the returned mock can then be stubbed or verified.
     */
    protected JavaDelegate mockSubprocess(String subprocessKey) {
        JavaDelegate javaDelegate = Mockito.mock(JavaDelegate.class);
        deploy(createServiceTaskSubprocess(subprocessKey, javaDelegate));
        Mocks.register(javaDelegate.getClass().getCanonicalName(), javaDelegate);
        return javaDelegate;
    }

    /**
     * Deploys a process with the given key that waits in a single user task carrying the current
     * permission property.
     */
    protected void mockSubprocessWithUserTask(String subprocessKey){
        deploy(createUserTaskSubprocess(subprocessKey,mockPermissionForCreatedUserTask));
    }

    /**
     * Matches any BpmnError whose errorCode bean property equals the expected code, for example
     * with ExpectedException.expect.
     */
    public static Matcher<Object> bpmnError(String expectedCode) {
        return Matchers.<Object>both(Matchers.instanceOf(BpmnError.class))
                .and(Matchers.hasProperty(ERROR_CODE_PROPERTY, Is.is(expectedCode)));
    }

    /**
     * Adds a check that the message bean property equals the expected message to the error-code
     * match.
     */
    public static Matcher<Object> bpmnError(String expectedCode, String expectedMessage) {
        return Matchers.<Object>both(bpmnError(expectedCode))
                .and(Matchers.hasProperty(ERROR_MESSAGE_PROPERTY, Is.is(expectedMessage)));
    }

    private static BpmnModelInstance createServiceTaskSubprocess(String subprocessKey, JavaDelegate javaDelegate) {
        BpmnModelInstance bpmnModelInstance = Bpmn.createExecutableProcess(subprocessKey)
                .startEvent()
                .serviceTask()
                .camundaClass(javaDelegate.getClass().getName())
                .endEvent()
                .done();

        return asSubprocess(bpmnModelInstance);
    }

    private static BpmnModelInstance createUserTaskSubprocess(String subprocessKey, String permissionForUserTask){

        BpmnModelInstance bpmnModelInstance = Bpmn.createExecutableProcess(subprocessKey)
                .startEvent()
                .userTask()
                .endEvent()
                .done();

        addPermissionInUserTasks(bpmnModelInstance,permissionForUserTask);

        return asSubprocess(bpmnModelInstance);
    }

    // Marks every start event of the model with the "is-subprocess" extension property
    private static BpmnModelInstance asSubprocess(BpmnModelInstance bpmnModelInstance) {
        // A model with one start event and no extension elements gets new extension elements
        // holding one camunda properties block with that single property.
        Collection<StartEvent> startEvents = bpmnModelInstance.getModelElementsByType(StartEvent.class);
        for (StartEvent startEvent : startEvents) {
            ExtensionElements extensionElements = startEvent.getExtensionElements();
            if (extensionElements == null) {
                extensionElements = bpmnModelInstance.newInstance(ExtensionElements.class);
                startEvent.setExtensionElements(extensionElements);
            }
            CamundaProperties camundaProperties = extensionElements.addExtensionElement(CamundaProperties.class);
            CamundaProperty camundaProperty = bpmnModelInstance.newInstance(CamundaProperty.class);
            camundaProperty.setCamundaName(CustomBpmnParseListener.IS_SUBPROCESS_PROPERTY_NAME);
            camundaProperty.setCamundaValue("true");
            camundaProperties.addChildElement(camundaProperty);
        }
        return bpmnModelInstance;
    }

    /**
     * Same pattern as asSubprocess, applied to every user task, with the permission name and the
     * given value.
     */
    private static BpmnModelInstance addPermissionInUserTasks(BpmnModelInstance bpmnModelInstance, String permissionForUserTask){
        Collection<UserTask> userTasks = bpmnModelInstance.getModelElementsByType(UserTask.class);
        for(UserTask userTask: userTasks){
            ExtensionElements extensionElements = userTask.getExtensionElements();
            if (extensionElements == null){
                extensionElements = bpmnModelInstance.newInstance(ExtensionElements.class);
                userTask.setExtensionElements(extensionElements);
            }
            // addExtensionElement adds a new properties block on every call, even when the task
            // already has one.
            CamundaProperties camundaProperties = extensionElements.addExtensionElement(CamundaProperties.class);
            CamundaProperty camundaProperty = bpmnModelInstance.newInstance(CamundaProperty.class);
            camundaProperty.setCamundaName(CustomBpmnParseListener.BPM_PERMISSION_OPERATION_NAME_PROPERTY_NAME);
            camundaProperty.setCamundaValue(permissionForUserTask);
            camundaProperties.addChildElement(camundaProperty);
        }
        return bpmnModelInstance;
    }

    /**
     * Runs in setUp, so the wrapper process is deployed again before every test.
     */
    private void deployInternalProcesses() {
        createMockDeployment()
                .addClasspathResource("$processes/REMOTE_SUBPROCESS_WRAPPER.bpmn20.xml")
                .deploy();
    }

    /**
     * Every mock deployment uses the same deployment and resource names; deploying a key that is
     * already deployed creates a new version, and starting by key picks the latest one.
     */
    private void deploy(BpmnModelInstance instance) {
        createMockDeployment()
                .addModelInstance(MOCK_SUBPROCESS_RESOURCE, instance)
                .deploy();
    }

    private DeploymentBuilder createMockDeployment() {
        return repositoryService().createDeployment()
                .name(MOCK_DEPLOYMENT_NAME);
    }

    private void executeJobs(long maxMillisToWait) {
        // The cast is needed because TestHelper takes the engine's implementation configuration
        // type.
        TestHelper.waitForJobExecutorToProcessAllJobs((ProcessEngineConfigurationImpl) getProcessEngineConfiguration(), maxMillisToWait, INTERVAL_MILLISECONDS);
    }

    private void executeJobs() {
        executeJobs(MAX_MILLISECONDS_TO_WAIT);
    }
}

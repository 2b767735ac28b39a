/*
 * Hooks into Camunda BPMN parsing to replace or wrap the behaviours of start events, user tasks
 * and call activities, and to attach listeners to them, based on each element's extension
 * properties. Settings are read from extensionElements/properties through getExtensionProperty,
 * which rejects duplicate names and treats empty values as absent. A missing permission, or an
 * adapter or mapping class of the wrong type, makes parsing fail with
 * InvalidProcessDefinitionException. The service-name property sorts call activities into local
 * and remote calls, and remote ones get a finish-signal subscription. Every behaviour built here
 * shares the injected service name, security context and principal source.
 */
package ru.fenlenex.efr.common.bpm.support.engine;

import java.util.List;

import org.camunda.bpm.engine.impl.bpmn.behavior.CallActivityBehavior;
import org.camunda.bpm.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.camunda.bpm.engine.impl.bpmn.helper.BpmnProperties;
import org.camunda.bpm.engine.impl.bpmn.parser.AbstractBpmnParseListener;
import org.camunda.bpm.engine.impl.bpmn.parser.BpmnParse;
import org.camunda.bpm.engine.impl.bpmn.parser.EventSubscriptionDeclaration;
import org.camunda.bpm.engine.impl.context.Context;
import org.camunda.bpm.engine.impl.el.ExpressionManager;
import org.camunda.bpm.engine.impl.event.EventType;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;
import org.camunda.bpm.engine.impl.pvm.process.ScopeImpl;
import org.camunda.bpm.engine.impl.util.ClassDelegateUtil;
import org.camunda.bpm.engine.impl.util.xml.Element;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

import ru.fenlenex.efr.common.bpm.support.ActionRequestAdapter;
import ru.fenlenex.efr.common.bpm.support.SubprocessVariablesMapping;
import ru.fenlenex.efr.common.bpm.support.config.EnableBPMConfiguration;
import ru.fenlenex.efr.common.bpm.support.engine.behaviors.CallLocalSubprocessBehavior;
import ru.fenlenex.efr.common.bpm.support.engine.behaviors.CallRemoteSubprocessBehavior;
import ru.fenlenex.efr.common.bpm.support.engine.behaviors.StartProcessBehavior;
import ru.fenlenex.efr.common.bpm.support.engine.behaviors.StartSubprocessBehavior;
import ru.fenlenex.efr.common.bpm.support.engine.behaviors.UserTaskBehavior;
import ru.fenlenex.efr.common.bpm.support.exceptions.InvalidProcessDefinitionException;
import ru.fenlenex.efr.common.bpm.support.services.RequestAdapterExecutor;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;
import ru.fenlenex.efr.services.authorization.SecurityContext;
import ru.fenlenex.efr.services.authorization.SecurityContextFactory;

/**
 * Слушатель разбора BPMN, задающий своё поведение для элементов процесса
 */
@Service
public class CustomBpmnParseListener extends AbstractBpmnParseListener {

	/**
	 * Start-event property; the value "true" (in any letter case) marks a subprocess start, which
	 * copies the parent's variables instead of recording a new initiator.
	 */
	public static final String IS_SUBPROCESS_PROPERTY_NAME = "is-subprocess";

	/**
	 * Required on user tasks and on regular start events without an error definition; its value
	 * becomes the permission checked for that element.
	 */
	public static final String BPM_PERMISSION_OPERATION_NAME_PROPERTY_NAME = "bpm-permission-operation-name";

	/**
	 * Fully qualified name of an ActionRequestAdapter class, which is instantiated at parse time.
	 */
	private static final String BPM_ACTION_REQUEST_ADAPTER_CLASS_PROPERTY_NAME = "bpm-action-request-adapter-class";

	/**
	 * Call-activity property naming the service that owns the called process; if it is absent or
	 * equal to this service's name, the call is local.
	 */
	private static final String SERVICE_NAME_PROPERTY_NAME = "service-name";

	private static final String FORBIDDEN_EXECUTE_INITIATOR_PROCESS_PROPERTY_NAME = "forbidden-execute-initiator-process";

	private static final String CHANGE_OWNER_TO_INITIATOR_PROCESS_PROPERTY_NAME = "change-owner-to-initiator-process";

	/**
	 * Format arguments are the element tag, the element id and the property name.
	 */
	private static final String MULTIPLE_PROPERTIES_ERROR = "Элемент %s с id %s содержит несколько свойств %s.";
	private static final String EMPTY_PROPERTIES_ERROR = "Элемент %s с id %s не содержит свойство %s.";

	private static final String INVALID_CLASS_IMPLEMENTATION = "Класс %s должен реализовывать интерфейс %s(%s[id=%s]).";

	private final RequestMappingHandlerAdapter requestMappingHandlerAdapter;

	/**
	 * This service's name from the BPM configuration; it is compared with the call activity's
	 * service-name and passed to the start and call behaviours.
	 */
	private final String serviceName;

	private final RemoteSubprocessSupport remoteSubprocessSupport;

	private final PrincipalDataSource principalDataSource;

	private final SecurityContextFactory securityContextFactory;

	/**
	 * One shared context is given to start and user task behaviours, whereas ChangeOwnerListener
	 * builds its own context per owner through the factory.
	 */
	private final SecurityContext securityContext;

	public CustomBpmnParseListener(EnableBPMConfiguration bpmConfig,
	                               RequestMappingHandlerAdapter requestMappingHandlerAdapter,
	                               RemoteSubprocessSupport remoteSubprocessSupport,
	                               PrincipalDataSource principalDataSource,
	                               SecurityContextFactory securityContextFactory,
	                               SecurityContext securityContext) {
		this.requestMappingHandlerAdapter = requestMappingHandlerAdapter;
		this.remoteSubprocessSupport = remoteSubprocessSupport;
		this.serviceName = bpmConfig.getServiceName();
		this.principalDataSource = principalDataSource;
		this.securityContextFactory = securityContextFactory;
		this.securityContext = securityContext;
	}

	@Override
	public void parseBoundaryEvent(Element boundaryEventElement, ScopeImpl scopeElement, ActivityImpl nestedActivity) {
		// The event scope is the activity the boundary event is attached to, so the check only
		// matches after parseCallActivity has already replaced that activity's behaviour.
		ScopeImpl eventScope = nestedActivity.getEventScope();
		if (eventScope.getActivityBehavior() instanceof CallRemoteSubprocessBehavior) {
			//Граничное событие вызова удалённого подпроцесса продолжается асинхронно
			nestedActivity.setAsyncAfter(true);
		}
	}

	@Override
	public void parseStartEvent(Element startEventElement, ScopeImpl scope, ActivityImpl startEventActivity) {
		// A missing property, or any value other than "true", gives false, so a start event is a
		// regular process start by default.
		boolean isSubprocess = Boolean.parseBoolean(getExtensionProperty(startEventElement, IS_SUBPROCESS_PROPERTY_NAME));
		Element element = startEventElement.element("errorEventDefinition");
		// Start events with an errorEventDefinition keep their existing behaviour but still get
		// the start listener below.
		if (element == null) {
			// A regular start reads the permission property and fails parsing without it; a
			// subprocess start needs neither a permission nor an adapter.
			startEventActivity.setActivityBehavior(isSubprocess
					? new StartSubprocessBehavior()
					: new StartProcessBehavior(securityContext, serviceName,
					getRequestAdapterExecutor(startEventElement),
					getPermissionForElement(startEventElement)));
		}

		// Regular starts record the initiator from the principal source; subprocess starts inherit
		// the owner, initiator, office and branch from the calling execution.
		startEventActivity.addListener("start",
				isSubprocess
						? new CopyInitiatorProcessListener()
						: new SetInitiatorProcessListener(principalDataSource));
	}

	@Override
	public void parseUserTask(Element userTaskElement, ScopeImpl scope, ActivityImpl activity) {
		// Read first, so that a missing permission fails the parse for any user task and the same
		// permission and flag reach both the start listener and the behaviour.
		String permission = getPermissionForElement(userTaskElement);
		boolean forbiddenExecuteForInitiatorProcess = getForbiddenExecuteForInitiatorProcess(userTaskElement);
		ChangeOwnerListener changeOwnerListener = new ChangeOwnerListener(securityContextFactory, permission,
				forbiddenExecuteForInitiatorProcess);
		activity.addListener("start", changeOwnerListener);

		// The property defaults to false, and only when it is set does the end listener reset the
		// owner to the initiator after the task.
		boolean changeOwnerToInitiatorProcess = getChangeOwnerToInitiatorProcess(userTaskElement);
		if (changeOwnerToInitiatorProcess) {
			activity.addListener("end", new ChangeOwnerToInitiatorProcessListener());
		}

		RequestAdapterExecutor requestAdapterExecutor = getRequestAdapterExecutor(userTaskElement);
		// Wraps the engine's existing behaviour, which this cast requires to be a
		// UserTaskActivityBehavior; the executor is null when no adapter class is declared.
		activity.setActivityBehavior(new UserTaskBehavior(securityContext,
				(UserTaskActivityBehavior) activity.getActivityBehavior(),
				principalDataSource, requestAdapterExecutor, permission, forbiddenExecuteForInitiatorProcess));
	}

	@Override
	public void parseCallActivity(Element callActivityElement, ScopeImpl scope, ActivityImpl activity) {
		String remoteServiceName = getExtensionProperty(callActivityElement, SERVICE_NAME_PROPERTY_NAME);
		CallActivityBehavior activityBehavior = (CallActivityBehavior) activity.getActivityBehavior();
		// Null when variableMappingClass is absent or empty; both call behaviours receive the
		// mapping as it is.
		SubprocessVariablesMapping variablesMapping = getVariablesMapping(callActivityElement);
		// Example: with service-name absent or equal to this service's name, the activity gets
		// CallLocalSubprocessBehavior; with another service's name, it gets
		// CallRemoteSubprocessBehavior plus a finish-signal subscription.
		if (remoteServiceName == null || remoteServiceName.equals(serviceName)) {
			activity.setActivityBehavior(new CallLocalSubprocessBehavior(variablesMapping, serviceName, activityBehavior));
		} else {
			activity.setActivityBehavior(
					new CallRemoteSubprocessBehavior(variablesMapping, remoteServiceName, serviceName, activityBehavior, remoteSubprocessSupport));
			createFinishSubprocessSubscription(activity);
		}

		// Set for both kinds of call, so the flow after the call activity continues in a separate
		// asynchronous job.
		activity.setAsyncAfter(true);
	}

	/**
	 * Reads the camunda:variableMappingClass attribute: an empty or absent value gives null,
	 * otherwise the class is instantiated and parsing fails if it does not implement
	 * SubprocessVariablesMapping.
	 */
	private static SubprocessVariablesMapping getVariablesMapping(Element element) {
		String value = element.attributeNS(BpmnParse.CAMUNDA_BPMN_EXTENSIONS_NS, "variableMappingClass");
		if (value == null || value.length() == 0) return null;

		Object variablesMapping = ClassDelegateUtil.instantiateDelegate(value, null);
		if (variablesMapping instanceof SubprocessVariablesMapping) {
			return (SubprocessVariablesMapping) variablesMapping;
		}

		throw new InvalidProcessDefinitionException(String.format(INVALID_CLASS_IMPLEMENTATION, value, SubprocessVariablesMapping.class
				.getName(), element.getTagName(), element.attribute("id")));
	}

	/**
	 * Returns null when the element declares no adapter class; otherwise it pairs the adapter with
	 * the shared handler adapter.
	 */
	private RequestAdapterExecutor getRequestAdapterExecutor(Element element) {
		ActionRequestAdapter requestAdapter = getRequestAdapter(element);
		if (requestAdapter == null) {
			return null;
		}
		return new RequestAdapterExecutor(requestMappingHandlerAdapter, requestAdapter);
	}

	/**
	 * getExtensionProperty returns null for an empty value too, so a missing or empty permission
	 * fails parsing with the element's tag and id in the message.
	 */
	private static String getPermissionForElement(Element element) {
		String permission = getExtensionProperty(element, BPM_PERMISSION_OPERATION_NAME_PROPERTY_NAME);
		if (permission == null) {
			throw new InvalidProcessDefinitionException(String.format(EMPTY_PROPERTIES_ERROR, element.getTagName(),
					element.attribute("id"), BPM_PERMISSION_OPERATION_NAME_PROPERTY_NAME));
		}
		return permission;
	}

	/**
	 * Boolean.valueOf(null) is false, so when the property is absent initiators are not forbidden
	 * from executing the task.
	 */
	private static boolean getForbiddenExecuteForInitiatorProcess(Element element) {
		String forbiddenExecuteForInitiatorProcess = getExtensionProperty(element, FORBIDDEN_EXECUTE_INITIATOR_PROCESS_PROPERTY_NAME);
		return Boolean.valueOf(forbiddenExecuteForInitiatorProcess);
	}

	/**
	 * Follows the same rule: when the property is absent or not "true", the owner is not reset at
	 * the end of the task.
	 */
	private static boolean getChangeOwnerToInitiatorProcess(Element element) {
		String changeOwnerToInitiatorProcess = getExtensionProperty(element, CHANGE_OWNER_TO_INITIATOR_PROCESS_PROPERTY_NAME);
		return Boolean.valueOf(changeOwnerToInitiatorProcess);
	}

	/**
	 * Creates a new adapter instance for each parsed element through ClassDelegateUtil; a class
	 * that does not implement ActionRequestAdapter fails parsing instead of being ignored.
	 */
	private static ActionRequestAdapter getRequestAdapter(Element element) {
		String actionRequestAdapterClassName = getExtensionProperty(element, BPM_ACTION_REQUEST_ADAPTER_CLASS_PROPERTY_NAME);

		if (actionRequestAdapterClassName == null) {
			return null;
		}

		Object actionRequestAdapter = ClassDelegateUtil.instantiateDelegate(actionRequestAdapterClassName, null);
		if (actionRequestAdapter instanceof ActionRequestAdapter) {
			return (ActionRequestAdapter) actionRequestAdapter;
		} else {
			throw new InvalidProcessDefinitionException(String.format(INVALID_CLASS_IMPLEMENTATION, actionRequestAdapterClassName,
					ActionRequestAdapter.class.getName(), element.getTagName(), element.attribute("id")));
		}
	}

	/**
	 * Walks extensionElements/properties/property and returns the value of the single property
	 * with the given name. Example: two entries named service-name that both have value attributes
	 * fail with MULTIPLE_PROPERTIES_ERROR even if the values match, and a single entry with value
	 * "" returns null just like a missing one.
	 */
	private static String getExtensionProperty(Element element, String name) {
		Element extensionElements = element.element("extensionElements");
		if (extensionElements == null) return null;
		Element properties = extensionElements.element("properties");
		if (properties == null) return null;
		List<Element> propertyList = properties.elements("property");
		if (propertyList == null) return null;
		String value = null;
		for (Element property : propertyList) {
			if (name.equals(property.attribute("name"))) {
				if (value != null) {
					throw new InvalidProcessDefinitionException(String.format(MULTIPLE_PROPERTIES_ERROR, element.getTagName(),
							element.attribute("id"), name));
				}
				value = property.attribute("value");
			}
		}

		return (value == null || value.length() == 0)
				? null
				: value;
	}

	/**
	 * Создает подписку на событие завершения подпроцесса
	 */
	private static void createFinishSubprocessSubscription(ActivityImpl execution) {
		// Needs an active engine context for the expression manager, which exists while the engine
		// parses deployments.
		ExpressionManager expressionManager = Context.getProcessEngineConfiguration().getExpressionManager();
		EventSubscriptionDeclaration declaration = new EventSubscriptionDeclaration(expressionManager.createExpression(Constants.SUBPROCESS_FINISHED_EVENT_NAME), EventType.SIGNAL);
		String activityId = execution.getId();
		declaration.setActivityId(activityId);
		declaration.setEventScopeActivityId(activityId);
		// Registered under the activity's own id, which serves as both the subscribing activity
		// and the event scope.
		execution.getProperties().putMapEntry(BpmnProperties.EVENT_SUBSCRIPTION_DECLARATIONS, activityId, declaration);
	}
}

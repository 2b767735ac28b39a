/*
 * Wraps a Camunda user task so that completing it through signal first passes two checks and an
 * optional request step before the engine's normal handling runs. The right check is delegated to
 * a UserTaskRightBehavior that is built on each signal from the current principal data and the
 * security context. The owner check compares the principal with the owner info stored as a process
 * variable. Only when both pass does the RequestAdapterExecutor, if one is set, run against the
 * execution, and then the inherited signal continues the process.
 */
package ru.fenlenex.efr.common.bpm.support.engine.behaviors;

import org.camunda.bpm.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.camunda.bpm.engine.impl.pvm.delegate.ActivityExecution;

import ru.fenlenex.efr.common.bpm.support.engine.ProcessVariablesAdapter;
import ru.fenlenex.efr.common.bpm.support.exceptions.IncorrectOwnerException;
import ru.fenlenex.efr.common.bpm.support.exceptions.PermissionDeniedException;
import ru.fenlenex.efr.common.bpm.support.model.PrincipalInfo;
import ru.fenlenex.efr.common.bpm.support.services.RequestAdapterExecutor;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;
import ru.fenlenex.efr.services.authorization.SecurityContext;

public class UserTaskBehavior extends UserTaskActivityBehavior {

    public static final String PERMISSION_DENIED_MESSEGE = "Нет прав %s на выполнение user-task %s";
    public static final String OWNER_EXCEPTION_MESSEGE = "Вы не являетесь владельцем процесса %s";

    private RequestAdapterExecutor requestAdapterExecutor;
    private PrincipalDataSource principalDataSource;
    private String permission;
    private boolean forbiddenExecuteForInitiatorProcess;
    private SecurityContext securityContext;

    public UserTaskBehavior(SecurityContext securityContext, UserTaskActivityBehavior original, PrincipalDataSource principalDataSource, RequestAdapterExecutor requestAdapterExecutor, String permission, boolean forbiddenExecuteForInitiatorProcess) {
        // Reuses the task decorator of the behavior being replaced, so the task definition stays
        // the same; its key appears in the denial message below.
        super(original.getTaskDecorator());
        this.securityContext = securityContext;
        this.principalDataSource = principalDataSource;
        this.requestAdapterExecutor = requestAdapterExecutor;
        this.permission = permission;
        this.forbiddenExecuteForInitiatorProcess = forbiddenExecuteForInitiatorProcess;
    }


    @Override
    public void signal(ActivityExecution execution, String signalName, Object signalData) throws Exception {
        PrincipalInfo initiatorProcessInfo = (PrincipalInfo) execution.getVariable(ProcessVariablesAdapter.INITIATOR_PROCESS_INFO_KEY);
        // Principal data is read anew on every signal, so the check uses the principal at the time
        // of the call rather than at construction.
        UserTaskRightBehavior userTaskRightBehavior = new UserTaskRightBehavior(principalDataSource.getPrincipalData(), securityContext);
        if (!userTaskRightBehavior.hasRight(initiatorProcessInfo, permission, forbiddenExecuteForInitiatorProcess)) {
            throw new PermissionDeniedException(String.format(PERMISSION_DENIED_MESSEGE, permission, taskDecorator.getTaskDefinition().getKey()));
        }

        PrincipalInfo ownerInfo = (PrincipalInfo) execution.getVariable(ProcessVariablesAdapter.OWNER_INFO_KEY);
        // A missing owner variable counts as a mismatch; otherwise the stored owner's personnel
        // number must equal the current principal's.
        if(ownerInfo == null || !ownerInfo.getPersonnelNumber().equals(principalDataSource.getPrincipalData().getPersonnelNumber())){
             throw new IncorrectOwnerException(String.format(OWNER_EXCEPTION_MESSEGE, execution.getProcessInstanceId()));
        }

        if(requestAdapterExecutor != null) {
            requestAdapterExecutor.execute(execution);
        }

        // Reached only when no exception was thrown above, so a failed check or request step never
        // reaches the inherited signal.
        super.signal(execution, signalName, signalData);
    }
}

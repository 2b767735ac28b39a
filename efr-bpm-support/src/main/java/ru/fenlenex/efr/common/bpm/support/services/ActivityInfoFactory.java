/*
 * Wraps Camunda process and task objects into the module's ProcessInfo and UserTaskInfo views, and
 * stamps each view with the service name from the library settings. The overload is picked by the
 * static type of the argument. A running ProcessInstance gets the engine configuration, remote
 * subprocess support and principal data source. A finished HistoricProcessInstance gets only the
 * history service. Live and historic tasks get matching task views. BpmService picks the live or
 * historic overload depending on which query found the object.
 */
package ru.fenlenex.efr.common.bpm.support.services;

import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.Task;
import org.springframework.stereotype.Service;

import ru.fenlenex.efr.common.bpm.support.config.EnableBPMConfiguration;
import ru.fenlenex.efr.common.bpm.support.engine.ProcessInfo;
import ru.fenlenex.efr.common.bpm.support.engine.RemoteSubprocessSupport;
import ru.fenlenex.efr.common.bpm.support.engine.UserTaskInfo;
import ru.fenlenex.efr.services.authorization.PrincipalDataSource;

@Service
public class ActivityInfoFactory {
    private final ProcessEngineConfigurationImpl processEngineConfiguration;
    private final EnableBPMConfiguration librarySettings;
    private final RemoteSubprocessSupport remoteSubprocessSupport;
    private final PrincipalDataSource principalDataSource;

    public ActivityInfoFactory(ProcessEngineConfigurationImpl processEngineConfiguration,
                               EnableBPMConfiguration librarySettings,
                               RemoteSubprocessSupport remoteSubprocessSupport,
                               PrincipalDataSource principalDataSource) {
        this.processEngineConfiguration = processEngineConfiguration;
        this.librarySettings = librarySettings;
        this.remoteSubprocessSupport = remoteSubprocessSupport;
        this.principalDataSource = principalDataSource;
    }

    ProcessInfo create(final ProcessInstance processInstance) {
        return new ProcessInstanceInfo(
                processInstance,
                processEngineConfiguration,
                librarySettings.getServiceName(),
                remoteSubprocessSupport,
                principalDataSource
        );
    }

    /**
     * The historic view takes only the history service because its base class reads all process
     * variables from history when it is built.
     */
    ProcessInfo create(final HistoricProcessInstance historicProcessInstance) {
        return new HistoricProcessInstanceInfo(
                historicProcessInstance,
                processEngineConfiguration.getHistoryService(),
                librarySettings.getServiceName()
        );
    }

    /**
     * This is the one public overload, so callers outside the package can wrap a live Task; the
     * other three are package-private.
     */
    public UserTaskInfo create(final Task task) {
        return new TaskInstanceInfo(task, librarySettings.getServiceName(), processEngineConfiguration);
    }

    UserTaskInfo create(final HistoricTaskInstance historicTaskInstance) {
        return new HistoricTaskInstanceInfo(historicTaskInstance, librarySettings.getServiceName());
    }
}

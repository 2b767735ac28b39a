/*
 * Runs the default-settings load each time the Spring application context is refreshed, handing
 * all the work to the injected loader manager.
 */
package ru.fenlenex.efr.common.settings.load;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class AutoLoadSettingsDefaultValues implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger logger = Logger.getLogger(LoadSettingsDefaultValueManager.class);

    @Autowired
    LoadSettingsDefaultValueManager loadSettingsDefaultValueManager;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        try {
            loadSettingsDefaultValueManager.load();
        }
        catch(Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}

/*
 * Seeds the settings store from a classpath properties file. The load first reads every entry and
 * merges the description and value entries for one setting into a single entity, keyed by the part
 * of the property name after its last dot. It then saves only those merged settings whose key is
 * not yet stored, so values already in the store are never overwritten. Malformed entries and
 * failed saves are logged and skipped instead of stopping the load.
 */
package ru.fenlenex.efr.common.settings.load;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.stereotype.Component;

import ru.fenlenex.efr.common.settings.entities.SettingEntity;
import ru.fenlenex.efr.common.settings.services.SettingsService;

@Component
public class LoadSettingsDefaultValueManager {
    /**
     * The pattern names one fixed file, and only the first matching resource is read.
     */
    private static final String DEFAULT_SETTINGS_RESOURCE_PATTERN = "classpath:default_settings.properties";
    private static final String KEY_SEPARATOR = ".";
    private static final String PREFIX_DESC = "settings.desc.";
    private static final String PREFIX_VALUE = "settings.value.";
    private static final Logger logger = Logger.getLogger(LoadSettingsDefaultValueManager.class);
    private static final String CHARSET_NAME = "UTF-8";

    @Autowired
    public SettingsService settingsService;

    /**
     * Instance field, so entries merged in one load call are still present on later calls of the
     * same bean.
     */
    private Map<String, SettingEntity> loadedSettingMap = new HashMap<>();

    @Autowired
    public LoadSettingsDefaultValueManager() {

    }

    public void load() {
        InputStreamReader inputStreamReader;
        Properties properties = new Properties();
        DefaultResourceLoader resourceLoader = new DefaultResourceLoader();

        try {
            Resource[] resources = ResourcePatternUtils.getResourcePatternResolver(resourceLoader).getResources(DEFAULT_SETTINGS_RESOURCE_PATTERN);
            // A missing defaults file is not an error; nothing is loaded.
            if(resources.length == 0) {
                return;
            }
            // The reader is built with an explicit UTF-8 charset because Properties.load on a raw
            // stream would decode the file as ISO-8859-1.
            inputStreamReader = new InputStreamReader(resources[0].getInputStream(), CHARSET_NAME);
            try {
                properties.load(inputStreamReader);
            } finally {
                inputStreamReader.close();
            }
        }
        catch(IOException e) {
            logger.error(e.getMessage(), e);
            return;
        }

        Iterator it = properties.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> pair = (Map.Entry)it.next();

            SettingEntity loadedSetting = null;
            try {
                // A description entry and a value entry for the same short key both land on the
                // same map entity, so the order of the properties does not matter.
                loadedSetting = createOrUpdateSetting(pair.getKey(), pair.getValue());
            } catch(Exception e) {
                logger.error(e.getMessage(), e);
            }

            if(loadedSetting != null) {
                loadedSettingMap.put(loadedSetting.getKey(), loadedSetting);
            }

        }

        //сохранение загруженных значений
        it = loadedSettingMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, SettingEntity> pair = (Map.Entry) it.next();
            // Relies on the lookup returning null for an absent key; an existing stored setting
            // keeps its current value and description.
            if(settingsService.get(pair.getKey()) == null) {
                SettingEntity settingEntity = pair.getValue();
                try {
                    settingsService.save(settingEntity);
                } catch(Exception e) {
                    logger.error(e.getMessage(), e);
                }
                logger.info(String.format("Загружена дефолтная настройка [%s][%s][%s]", settingEntity.getKey(), settingEntity.getValue(), settingEntity.getDescription()));
            }
        }

    }


    private SettingEntity createOrUpdateSetting(String key, String value) throws Exception {
        // Takes the text after the last dot, e.g. "settings.value.timeout" and
        // "settings.desc.timeout" both give "timeout", while "settings.value.a.b" gives "b".
        String settingKey = key.substring(key.lastIndexOf(KEY_SEPARATOR) + 1, key.length());
        SettingEntity settingEntity = loadedSettingMap.get(settingKey);
        if(settingEntity == null) {
            settingEntity = new SettingEntity();
            settingEntity.setKey(settingKey);
        }

        // Description entries must start with the prefix, whereas a value entry only needs to
        // contain its prefix somewhere in the name.
        if(key.startsWith(PREFIX_DESC)) {
            settingEntity.setDescription(value);
        } else if(key.contains(PREFIX_VALUE)) {
            settingEntity.setValue(value);
        } else {
            // Names matching neither prefix throw, and the caller logs the error and skips that
            // entry.
            throw new Exception(String.format("неверный формат записи для настройки [%s]", key));
        }
        return settingEntity;
    }

}

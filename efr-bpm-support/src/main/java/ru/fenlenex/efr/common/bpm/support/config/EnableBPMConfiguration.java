/*
 * Holds the serviceName and basePath attributes of an EnableBPM annotation; basePath is read by
 * the expression #{enableBPMConfiguration.basePath} on public controllers.
 */
package ru.fenlenex.efr.common.bpm.support.config;

import org.springframework.core.annotation.AnnotationAttributes;

public class EnableBPMConfiguration {

    private String serviceName;

    private String basePath;

    public EnableBPMConfiguration(AnnotationAttributes attributes) {
        this.serviceName = (String) attributes.get("serviceName");
        this.basePath = (String) attributes.get("basePath");
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getBasePath() {
        return basePath;
    }
}

/*
 * Carries the entity model packages that HibernateJpaRegistrar collects and HibernateConfig hands
 * to the entity manager factory for scanning.
 */
package ru.fenlenex.efr.common.utilities.hibernate;

/**
 * Информация о пакетах с моделями
 */
public class PackagesInfo {
    private String[] modelPackages;

    public PackagesInfo(String[] modelPackages) {
        this.modelPackages = modelPackages;
    }

    public String[] getModelPackages() {
        return modelPackages;
    }
}

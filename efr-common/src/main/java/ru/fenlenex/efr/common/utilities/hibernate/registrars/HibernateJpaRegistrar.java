/*
 * Runs when EnableHibernateJpa imports it. It gathers extra repository and model packages from
 * AddHibernateJpaPackages on the importing class and registers a packagesInfo bean with the
 * combined model packages. It then lets Spring Data's registrar support scan for repositories,
 * using metadata wrapped to include the extra repository packages. getAnnotation and getExtension
 * tell that support class which annotation to read and that JPA repositories are to be built.
 */
package ru.fenlenex.efr.common.utilities.hibernate.registrars;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.data.jpa.repository.config.JpaRepositoryConfigExtension;
import org.springframework.data.repository.config.RepositoryBeanDefinitionRegistrarSupport;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;
import org.springframework.util.MultiValueMap;

import ru.fenlenex.efr.common.utilities.hibernate.PackagesInfo;
import ru.fenlenex.efr.common.utilities.hibernate.Utils;
import ru.fenlenex.efr.common.utilities.hibernate.annotations.AddHibernateJpaPackages;
import ru.fenlenex.efr.common.utilities.hibernate.annotations.EnableHibernateJpa;

/**
 * Регистратор репозиториев и информации о пакетах с моделями.
 */
public class HibernateJpaRegistrar extends RepositoryBeanDefinitionRegistrarSupport
{
	private static final Log log = LogFactory.getLog(HibernateJpaRegistrar.class);

	/**
	 * These are attribute names on AddHibernateJpaPackages. modelPackages is also read from
	 * EnableHibernateJpa.
	 */
	private static final String REPOSITORIES_METHOD_NAME = "repositoryPackages";
	private static final String MODELS_METHOD_NAME = "modelPackages";
	private static final String PACKAGE_INFO_BEAN_NAME = "packagesInfo";

	@Override
	public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry)
	{
		List<String> additionRepositoryPackages = new ArrayList<>();
		List<String> additionModelPackages = new ArrayList<>();
		// This is null when AddHibernateJpaPackages is absent, and then both extra lists stay
		// empty. Otherwise each attribute maps to one String[] per occurrence found.
		MultiValueMap<String, Object> originAdditionPackagesAttributes = importingClassMetadata.getAllAnnotationAttributes(AddHibernateJpaPackages.class.getName());
		if(originAdditionPackagesAttributes != null) {
			List<Object> repositoryPackagesValues = originAdditionPackagesAttributes.get(REPOSITORIES_METHOD_NAME);
			if (CollectionUtils.isNotEmpty(repositoryPackagesValues))
			{
				for (Object item : repositoryPackagesValues)
				{
					String[] packages = (String[]) item;
					// Empty or null arrays are skipped, so an occurrence that keeps the default {}
					// adds nothing.
					if(ArrayUtils.isNotEmpty(packages)) {
						Collections.addAll(additionRepositoryPackages, packages);
					}
				}
			}


			List<Object> modelPackagesValues = originAdditionPackagesAttributes.get(MODELS_METHOD_NAME);
			if (CollectionUtils.isNotEmpty(modelPackagesValues))
			{
				for (Object item : modelPackagesValues)
				{
					String[] packages = (String[]) item;
					if(ArrayUtils.isNotEmpty(packages)){
						Collections.addAll(additionModelPackages, packages);
					}
				}
			}
		}

		Map<String, Object> mainAnnotationAttributes = importingClassMetadata.getAnnotationAttributes(EnableHibernateJpa.class.getName());

		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(PackagesInfo.class);
		// Model packages from EnableHibernateJpa come first, then the extra ones. For example,
		// {"a.model"} and ["b.model"] give {"a.model","b.model"} as the constructor argument.
		builder.addConstructorArgValue(Utils.toStringArray((String[])mainAnnotationAttributes.get(MODELS_METHOD_NAME), additionModelPackages));
		builder.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_BY_TYPE);
		// HibernateConfig's entityManagerFactory takes a PackagesInfo parameter, so this bean must
		// be registered for that factory to be created.
		registry.registerBeanDefinition(PACKAGE_INFO_BEAN_NAME, builder.getBeanDefinition());

		// The superclass reads EnableHibernateJpa through the wrapper, whose basePackages now also
		// holds the extra repository packages.
		super.registerBeanDefinitions(new AnnotationMetadataWrapper(importingClassMetadata, additionRepositoryPackages), registry);
	}

	@Override
	protected Class<? extends Annotation> getAnnotation()
	{
		return EnableHibernateJpa.class;
	}

	@Override
	protected RepositoryConfigurationExtension getExtension()
	{
		return new JpaRepositoryConfigExtension();
	}
}

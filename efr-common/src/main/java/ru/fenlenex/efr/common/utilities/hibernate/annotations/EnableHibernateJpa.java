package ru.fenlenex.efr.common.utilities.hibernate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.AliasFor;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.config.DefaultRepositoryBaseClass;
import org.springframework.data.repository.query.QueryLookupStrategy;

import ru.fenlenex.efr.common.utilities.hibernate.config.HibernateConfig;
import ru.fenlenex.efr.common.utilities.hibernate.registrars.HibernateJpaRegistrar;

/**
 * Аннотация, используемая для сканирования пакетов на репозитории и модели: <br>
 * <ul>
 * <li>Создаются все репозитории из пакетов, указанных в аннотации с учетом аннотации {@link AddHibernateJpaPackages}</li>
 * <li>Предоставляется информация о пакетах с моделями (c учетом аннотации {@link AddHibernateJpaPackages}) через бин packagesInfo</li>
 * <li>Предоставляется datasource по имени из файла hibernate.properties</li>
 * </ul>
 *
 * @see org.springframework.data.jpa.repository.config.EnableJpaRepositories
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({HibernateJpaRegistrar.class, HibernateConfig.class})
public @interface EnableHibernateJpa
{
	// Aliased with basePackages, so setting either gives the same value; setting both to different
	// values is rejected by Spring's alias handling.
	@AliasFor("basePackages")
	String[] repositoryPackages() default {};

	// Merged with AddHibernateJpaPackages model packages into the packagesInfo bean used as the
	// entity scan list.
	String[] modelPackages() default {};

	String[] value() default {};

	// The remaining attributes mirror EnableJpaRepositories so the repository registrar support
	// can read them by the same names.
	String repositoryImplementationPostfix() default "Impl";

	@AliasFor("repositoryPackages")
	String[] basePackages() default {};

	Class<?>[] basePackageClasses() default {};

	String namedQueriesLocation() default "";

	QueryLookupStrategy.Key queryLookupStrategy() default QueryLookupStrategy.Key.CREATE_IF_NOT_FOUND;

	Class<?> repositoryFactoryBeanClass() default JpaRepositoryFactoryBean.class;

	Class<?> repositoryBaseClass() default DefaultRepositoryBaseClass.class;

	boolean considerNestedRepositories() default false;

	ComponentScan.Filter[] includeFilters() default {};

	ComponentScan.Filter[] excludeFilters() default {};

	// Must match the bean name of the transaction manager; HibernateConfig defines it as
	// transactionManager.
	String transactionManagerRef() default "transactionManager";

	// Must match the entity manager factory bean name; HibernateConfig's method name gives
	// entityManagerFactory.
	String entityManagerFactoryRef() default "entityManagerFactory";

	boolean enableDefaultTransactions() default true;
}

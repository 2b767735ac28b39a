/*
 * Builds the JPA stack for Hibernate from three parts. A DataSource is looked up through JNDI by a
 * name taken from hibernate.properties. An entity manager factory scans the packages held by the
 * PackagesInfo bean and uses the same file as its JPA properties. A JPA transaction manager is
 * bound to that factory. The PackagesInfo bean is registered elsewhere, by HibernateJpaRegistrar,
 * and the factory cannot be created without it.
 */
package ru.fenlenex.efr.common.utilities.hibernate.config;

import java.io.IOException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jndi.JndiTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import ru.fenlenex.efr.common.utilities.hibernate.PackagesInfo;

/**
 * Конфигурация Hibernate
 */
@Configuration
@EnableTransactionManagement
@PropertySource(value = {"classpath:hibernate.properties"}, ignoreResourceNotFound = true)
public class HibernateConfig
{
	private static final Log log = LogFactory.getLog(HibernateConfig.class);

	private static final String DATASOURCE_PROPERTY_NAME = "hibernate.connection.datasource";

	@Autowired
	private Environment env;

	@Bean
	public DataSource dataSource()
	{
		// The JNDI name comes from the hibernate.connection.datasource property loaded by the
		// @PropertySource above.
		String name = env.getProperty(DATASOURCE_PROPERTY_NAME);
		DataSource dataSource = null;
		try
		{
			dataSource = new JndiTemplate().lookup(name, DataSource.class);
		}
		catch (NamingException e)
		{
			// A failed lookup is only logged, so the bean method returns null instead of failing
			// here.
			log.error(String.format("Datasource %s not found", name), e);
		}

		return dataSource;
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource datasource, PackagesInfo packagesInfo) throws IOException
	{
		LocalContainerEntityManagerFactoryBean entityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();
		entityManagerFactoryBean.setDataSource(datasource);
		entityManagerFactoryBean.setPackagesToScan(packagesInfo.getModelPackages());
		entityManagerFactoryBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// Because this class is a @Configuration, the call goes through the container and reuses
		// the jpaPropertiesFactoryBean singleton rather than building a new one. Its Properties
		// come from the whole hibernate.properties file.
		entityManagerFactoryBean.setJpaProperties(jpaPropertiesFactoryBean().getObject());

		return entityManagerFactoryBean;
	}

	@Bean
	public PropertiesFactoryBean jpaPropertiesFactoryBean() {
		final PropertiesFactoryBean propertiesFactory = new PropertiesFactoryBean();
		propertiesFactory.setLocation(new ClassPathResource("hibernate.properties"));
		return propertiesFactory;
	}

	@Bean
	public JpaTransactionManager transactionManager(LocalContainerEntityManagerFactoryBean entityManagerFactory)
	{
		JpaTransactionManager transactionManager = new JpaTransactionManager();
		// getObject() unwraps the EntityManagerFactory produced by the factory bean that was
		// injected above.
		transactionManager.setEntityManagerFactory(entityManagerFactory.getObject());

		return transactionManager;
	}
}

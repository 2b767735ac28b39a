/*
 * Wraps the importing class's annotation metadata so that Spring Data's repository registration
 * also sees extra repository packages. The two getAnnotationAttributes methods append the extra
 * packages to the basePackages attribute of the returned map. The two getAllAnnotationAttributes
 * methods add them as one more value under basePackages. Every other method forwards unchanged to
 * the wrapped metadata. HibernateJpaRegistrar builds the wrapper from packages gathered from
 * AddHibernateJpaPackages and passes it to its superclass.
 */
package ru.fenlenex.efr.common.utilities.hibernate.registrars;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.MethodMetadata;
import org.springframework.util.MultiValueMap;

import ru.fenlenex.efr.common.utilities.hibernate.Utils;

public class AnnotationMetadataWrapper implements AnnotationMetadata
{
	/**
	 * This is the attribute the wrapper extends with the extra packages. On EnableHibernateJpa it
	 * is an alias of repositoryPackages.
	 */
	public static final String REPOSITORIES_METHOD_NAME = "basePackages";

	private AnnotationMetadata originMetadata;
	/**
	 * Extra repository packages that are appended after the annotation's own. The list is kept by
	 * reference and read again on each call.
	 */
	private List<String> repositoriesPackages;

	public AnnotationMetadataWrapper(AnnotationMetadata originMetadata, List<String> repositoriesPackages)
	{
		this.originMetadata = originMetadata;
		this.repositoriesPackages = repositoriesPackages;
	}

	@Override
	public Map<String, Object> getAnnotationAttributes(String annotationName)
	{
		Map<String, Object> values = originMetadata.getAnnotationAttributes(annotationName);
		// Merges the declared basePackages with the extra list. For example, declared {"a.repo"}
		// plus ["b.repo"] gives {"a.repo","b.repo"}. The map from the wrapped metadata is modified
		// and returned.
		values.put(REPOSITORIES_METHOD_NAME, Utils.toStringArray((String[])values.get(REPOSITORIES_METHOD_NAME), repositoriesPackages));

		return values;
	}

	@Override
	public Map<String, Object> getAnnotationAttributes(String annotationName, boolean classValuesAsString)
	{
		Map<String, Object> values = originMetadata.getAnnotationAttributes(annotationName, classValuesAsString);
		// Performs the same merge as above, for the variant that can render class values as
		// strings.
		values.put(REPOSITORIES_METHOD_NAME, Utils.toStringArray((String[])values.get(REPOSITORIES_METHOD_NAME), repositoriesPackages));

		return values;
	}

	@Override
	public MultiValueMap<String, Object> getAllAnnotationAttributes(String annotationName)
	{
		MultiValueMap<String, Object> values = originMetadata.getAllAnnotationAttributes(annotationName);
		List<Object> packages = values.get(REPOSITORIES_METHOD_NAME);
		// Instead of merging, the extra packages become a separate array value in the multi-valued
		// basePackages list, next to the array that each annotation occurrence contributed.
		packages.add(Utils.toStringArray(null, repositoriesPackages));

		return values;
	}

	@Override
	public MultiValueMap<String, Object> getAllAnnotationAttributes(String annotationName, boolean classValuesAsString)
	{
		MultiValueMap<String, Object> values = originMetadata.getAllAnnotationAttributes(annotationName, classValuesAsString);
		List<Object> packages = values.get(REPOSITORIES_METHOD_NAME);
		// Adds the extra packages as a separate value in the same way, for the
		// class-values-as-strings variant.
		packages.add(Utils.toStringArray(null, repositoriesPackages));

		return values;
	}

	@Override
	public Set<String> getAnnotationTypes()
	{
		// This and the remaining methods forward directly to the wrapped metadata, so class and
		// annotation queries are not affected by the wrapping.
		return originMetadata.getAnnotationTypes();
	}

	@Override
	public Set<String> getMetaAnnotationTypes(String annotationName)
	{
		return originMetadata.getMetaAnnotationTypes(annotationName);
	}

	@Override
	public boolean hasAnnotation(String annotationName)
	{
		return originMetadata.hasAnnotation(annotationName);
	}

	@Override
	public boolean hasMetaAnnotation(String metaAnnotationName)
	{
		return originMetadata.hasMetaAnnotation(metaAnnotationName);
	}

	@Override
	public boolean hasAnnotatedMethods(String annotationName)
	{
		return originMetadata.hasAnnotatedMethods(annotationName);
	}

	@Override
	public Set<MethodMetadata> getAnnotatedMethods(String annotationName)
	{
		return originMetadata.getAnnotatedMethods(annotationName);
	}

	@Override
	public boolean isAnnotated(String annotationName)
	{
		return originMetadata.isAnnotated(annotationName);
	}

	@Override
	public String getClassName()
	{
		return originMetadata.getClassName();
	}

	@Override
	public boolean isInterface()
	{
		return originMetadata.isInterface();
	}

	@Override
	public boolean isAnnotation()
	{
		return originMetadata.isAnnotation();
	}

	@Override
	public boolean isAbstract()
	{
		return originMetadata.isAbstract();
	}

	@Override
	public boolean isConcrete()
	{
		return originMetadata.isConcrete();
	}

	@Override
	public boolean isFinal()
	{
		return originMetadata.isFinal();
	}

	@Override
	public boolean isIndependent()
	{
		return originMetadata.isIndependent();
	}

	@Override
	public boolean hasEnclosingClass()
	{
		return originMetadata.hasEnclosingClass();
	}

	@Override
	public String getEnclosingClassName()
	{
		return originMetadata.getEnclosingClassName();
	}

	@Override
	public boolean hasSuperClass()
	{
		return originMetadata.hasSuperClass();
	}

	@Override
	public String getSuperClassName()
	{
		return originMetadata.getSuperClassName();
	}

	@Override
	public String[] getInterfaceNames()
	{
		return originMetadata.getInterfaceNames();
	}

	@Override
	public String[] getMemberClassNames()
	{
		return originMetadata.getMemberClassNames();
	}
}

/*
 * Shared setup for the client and server generators: it turns on Java 8, tag grouping and
 * Optional, drops supporting files, feeds import mappings from model vendor extensions through
 * Utils, and flattens non-file form parameters.
 */
package ru.fenlenex.efr.common.swagger.generator.backend;

import io.swagger.codegen.CodegenConfig;
import io.swagger.codegen.CodegenParameter;
import io.swagger.codegen.languages.SpringCodegen;
import io.swagger.models.Swagger;

@SuppressWarnings({"Duplicates", "unchecked"})
class CodegenBase extends SpringCodegen implements CodegenConfig {

    @Override
    public void processOpts() {
        // These flags are set before super.processOpts so the base setup reads them.
        setJava8(true);
        setUseTags(true);
        setUseOptional(true);
        super.processOpts();

        supportingFiles.clear();
        // The stock API template writes the same file name as the generator's own template.
        apiTemplateFiles.remove("api.mustache");
    }

    @Override
    public String toBooleanGetter(String name) {
        // A boolean property "active" gets the getter "isActive".
        return "is" + getterAndSetterCapitalize(name);
    }

    @Override
    public void preprocessSwagger(Swagger swagger) {
        super.preprocessSwagger(swagger);

        Utils.mapImports(swagger, importMapping, modelPackage);
    }

    @Override
    public void postProcessParameter(CodegenParameter parameter) {
        super.postProcessParameter(parameter);

        // A non-file form parameter that is a container is typed as its element, so an array of
        // strings becomes String.
        if (parameter.isFormParam && parameter.notFile) {
            parameter.isContainer = false;
            parameter.dataType = parameter.baseType;
        }
    }
}

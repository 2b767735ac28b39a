/*
 * Configures the shared Spring-based generator to emit one client class per API tag from
 * client.mustache, with no model or supporting files. After the framework builds each operation,
 * its array or map return container is renamed to the Java collection name, and its multipart flag
 * is recomputed from form parameters or the first consumed media type.
 */
package ru.fenlenex.efr.common.swagger.generator.backend;

import io.swagger.codegen.CodegenOperation;

import java.util.List;
import java.util.Map;

/**
 * Основной класс для генерации
 */
public class ClientCodegen extends CodegenBase {

    private static final String MEDIA_TYPE = "mediaType";

    @Override
    public void processOpts() {
        super.processOpts();

        // The base processOpts has already dropped api.mustache and the supporting files, so after
        // this swap the client template is the only API template left.
        apiTemplateFiles.put("client.mustache", ".java");
        apiTemplateFiles.remove("apiController.mustache");

        modelTemplateFiles.clear();
    }

    @Override
    public String getName() {
        return "EfrBackendClientCodegen";
    }

    @SuppressWarnings("Duplicates")
    @Override
    public String toApiName(String name) {
        // An empty tag name gives "DefaultClient", and "pets" gives "PetsClient".
        if (name.length() == 0) {
            return "DefaultClient";
        }
        return initialCaps(name) + "Client";
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> postProcessOperations(Map<String, Object> objs) {
        Map<String, Object> operations = (Map<String, Object>) objs.get("operations");
        if (operations == null) {
            return objs;
        }
        List<CodegenOperation> ops = (List<CodegenOperation>) operations.get("operation");
        for (CodegenOperation operation : ops) {
            // The templates get "List" or "Map" as the container, so they can write a type such as
            // List<Pet>.
            if ("array".equals(operation.returnContainer)) {
                operation.returnContainer = "List";
            } else if ("map".equals(operation.returnContainer)) {
                operation.returnContainer = "Map";
            }
            calcMultipart(operation);
        }
        return objs;
    }

    private static void calcMultipart(CodegenOperation operation) {
        // Because && binds tighter than ||, form parameters alone set the flag, and consumes is
        // only checked when hasConsumes is true.
        operation.isMultipart = operation.getHasFormParams() || operation.hasConsumes && isMultipartType(operation.consumes);
    }

    private static boolean isMultipartType(List<Map<String, String>> consumes) {
        // Only the first consumes entry decides; a multipart/form-data entry further down the list
        // is ignored.
        Map<String, String> firstType = consumes.get(0);
        if (firstType == null) {
            return false;
        }
        return "multipart/form-data".equals(firstType.get(MEDIA_TYPE));
    }

}

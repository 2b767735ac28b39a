/*
 * Adds import mappings for Swagger model definitions from their vendor extensions. Each key is the
 * definition name with its first letter upper-cased.
 */
package ru.fenlenex.efr.common.swagger.generator.backend;

import io.swagger.models.Model;
import io.swagger.models.Swagger;

import java.util.Map;

/**
 * Вспомогательный класс для вызовов общих методов
 */
class Utils {

    static void mapImports(Swagger swagger, Map<String, String> importMapping, String modelPackage) {
        // Null or empty definitions leave the mapping unchanged.
        if (swagger.getDefinitions() != null && !swagger.getDefinitions().isEmpty()) {
            for (Map.Entry<String, Model> entry : swagger.getDefinitions().entrySet()) {
                final String className = capitalizeFirstLetter(entry.getKey());

                // Both extensions are cast to String, so a non-string value throws
                // ClassCastException.
                final String subpackage = (String) entry.getValue().getVendorExtensions().get("x-import-subpackage");
                String path = (String) entry.getValue().getVendorExtensions().get("x-import-path");

                // x-import-path wins; otherwise package "com.m", subpackage "dto" and name "pet"
                // give "com.m.dto.Pet". If neither extension is set, no entry is added.
                if (path == null && subpackage != null) {
                    path = String.format("%s.%s.%s", modelPackage, subpackage, className);
                }

                if (path != null) {
                    importMapping.put(className, path);
                }
            }
        }
    }

    private static String capitalizeFirstLetter(String original) {
        // A null or empty name is returned unchanged.
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

}

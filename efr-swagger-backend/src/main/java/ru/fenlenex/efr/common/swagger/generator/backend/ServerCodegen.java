/*
 * Works like the client generator, but it emits one server class per tag from server.mustache
 * instead of the controller template, with no model files.
 */
package ru.fenlenex.efr.common.swagger.generator.backend;

/**
 * Основной класс для генерации
 */
public class ServerCodegen extends CodegenBase {

    @Override
    public void processOpts() {
        super.processOpts();

        apiTemplateFiles.remove("apiController.mustache");
        apiTemplateFiles.put("server.mustache", ".java");

        modelTemplateFiles.clear();
    }

    @Override
    public String getName() {
        return "EfrBackendServerCodegen";
    }

}

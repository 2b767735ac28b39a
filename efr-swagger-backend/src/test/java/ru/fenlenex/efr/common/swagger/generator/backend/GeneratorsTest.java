/*
 * Runs swagger-codegen's DefaultGenerator twice on src/test/resources/notes.yaml, once with
 * EfrBackendClientCodegen and once with EfrBackendServerCodegen, writing both into one temporary
 * folder. It checks that each run yields exactly one Java file with the expected name. It checks
 * that the signatures use the settings Setting type and never the spec's own model package.
 * Finally it compiles both files together with the system Java compiler.
 */
package ru.fenlenex.efr.common.swagger.generator.backend;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import io.swagger.codegen.DefaultGenerator;
import io.swagger.codegen.config.CodegenConfigurator;

public class GeneratorsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Path> generate(String generator, File output) {
        CodegenConfigurator configurator = new CodegenConfigurator()
                .setLang(generator)
                .setInputSpec(new File("src/test/resources/notes.yaml").getAbsolutePath())
                .setOutputDir(output.getAbsolutePath())
                .setApiPackage("ru.example.notes")
                .setModelPackage("ru.example.notes.model");
        // generate returns only the files written by this run, so sharing the output folder does
        // not mix the two lists. Non-Java files are dropped.
        return new DefaultGenerator().opts(configurator.toClientOptInput()).generate().stream()
                .map(File::toPath).filter(path -> path.toString().endsWith(".java")).collect(Collectors.toList());
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void clientAndServerAreGeneratedOnceAndCompileAgainstMappedModel() throws Exception {
        File output = folder.newFolder();
        List<Path> client = generate("EfrBackendClientCodegen", output);
        List<Path> server = generate("EfrBackendServerCodegen", output);
        // containsInAnyOrder with one item passes only for a one-element list, so any extra
        // generated class fails the test.
        assertThat(client.stream().map(p -> p.getFileName().toString()).collect(Collectors.toList()),
                containsInAnyOrder("NotesClient.java"));
        assertThat(server.stream().map(p -> p.getFileName().toString()).collect(Collectors.toList()),
                containsInAnyOrder("NotesApi.java"));
        String clientSource = read(client.get(0));
        String serverSource = read(server.get(0));
        assertThat(clientSource, containsString(
                "ResponsePromise<RestPageImpl<ru.fenlenex.efr.settings.model.Setting>> listNotes(Pageable pageable, String owner)"));
        assertThat(serverSource, containsString("editNote(String key, ru.fenlenex.efr.settings.model.Setting body)"));
        // The spec's model package must vanish entirely, meaning the model was mapped onto Setting
        // rather than generated.
        assertThat(clientSource + serverSource, not(containsString("ru.example.notes.model")));

        // Returns null on a runtime that has no compiler, which stops the test before compiling.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        File classes = folder.newFolder();
        // -proc:none skips annotation processing, and the classpath is the test JVM's own, so the
        // sources compile against the real settings model. The null streams send compiler output
        // to the console, and run returns 0 on success.
        int result = compiler.run(null, null, null, "-proc:none", "-d", classes.getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"),
                client.get(0).toString(), server.get(0).toString());
        assertTrue("generated sources compile", result == 0);
    }
}

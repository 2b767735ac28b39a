package ru.fenlenex.efr.test.common.bpm;

import java.util.Map;

import org.camunda.bpm.engine.ArtifactFactory;
import org.camunda.bpm.engine.impl.DefaultArtifactFactory;
import org.camunda.bpm.engine.test.mock.Mocks;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

/**
 * Gives the process engine the mock registered in {@link Mocks} for a class (see
 * {@link BpmProcessTestBase#mockHandler}), else the Spring bean of that class, else a new instance.
 */
class MockArtifactFactory implements ArtifactFactory {

    private final ApplicationContext context;
    private final ArtifactFactory defaultFactory = new DefaultArtifactFactory();
    /**
     * The registry of the thread that builds the engine, the test's: {@link Mocks} keeps one per
     * thread, and delegates after an async continuation run in the job executor's threads.
     */
    private final Map<String, Object> mocks = Mocks.getMocks();

    MockArtifactFactory(ApplicationContext context) {
        this.context = context;
    }

    @Override
    public <T> T getArtifact(Class<T> clazz) {
        // The registry is keyed by canonical name, so a mock registered under any other form of
        // the class name is not found here.
        Object mock = mocks.get(clazz.getCanonicalName());
        // Also rejects a missing entry, since isInstance(null) is false, and any object under that
        // name that is not a T. Both fall through to Spring.
        if (clazz.isInstance(mock)) {
            return clazz.cast(mock);
        }
        try {
            return context.getBean(clazz);
        } catch (NoSuchBeanDefinitionException e) {
            // Spring's exception for more than one bean of the type extends
            // NoSuchBeanDefinitionException, so that case also ends here and gets a fresh
            // instance.
            return defaultFactory.getArtifact(clazz);
        }
    }
}

/*
 * Expression manager whose resolver chain puts Camunda's MockElResolver ahead of the Spring
 * resolvers, so a name registered with Mocks wins over a bean of the same name.
 */
package ru.fenlenex.efr.test.common.bpm;

import org.camunda.bpm.engine.impl.javax.el.CompositeELResolver;
import org.camunda.bpm.engine.impl.javax.el.ELResolver;
import org.camunda.bpm.engine.spring.SpringExpressionManager;
import org.camunda.bpm.engine.test.mock.MockElResolver;
import org.springframework.context.ApplicationContext;

class MockSpringExpressionManager extends SpringExpressionManager {

    MockSpringExpressionManager(ApplicationContext context) {
        super(context, null);
    }

    // Registered mocks are resolved before the Spring beans
    @Override
    protected ELResolver createElResolver() {
        // A composite resolver asks its resolvers in the order they were added and stops at the
        // first one that resolves the name.
        CompositeELResolver compositeElResolver = new CompositeELResolver();
        compositeElResolver.add(new MockElResolver());
        compositeElResolver.add(super.createElResolver());
        return compositeElResolver;
    }
}

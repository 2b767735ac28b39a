package ru.fenlenex.efr.test.common.bpm;

import java.util.Map;

import ru.fenlenex.efr.common.bpm.support.ActionRequestAdapter;
import ru.fenlenex.efr.common.bpm.support.ExecutionContext;

/** Puts the decision of the completing request into the test process. */
public class CompleteAdapter implements ActionRequestAdapter<Map<String, Object>> {
    @Override
    public void process(ExecutionContext execution, Map<String, Object> request) {
        // An absent "decision" sets the variable to null.
        execution.setVariable("decision", request.get("decision"));
    }
}

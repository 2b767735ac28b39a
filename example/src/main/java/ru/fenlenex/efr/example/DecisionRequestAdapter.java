package ru.fenlenex.efr.example;

import java.util.Map;

import ru.fenlenex.efr.common.bpm.support.ActionRequestAdapter;
import ru.fenlenex.efr.common.bpm.support.ExecutionContext;

/** Puts the "decision" of the completing request into the example process. */
public class DecisionRequestAdapter implements ActionRequestAdapter<Map<String, Object>> {
    @Override
    public void process(ExecutionContext execution, Map<String, Object> request) {
        // A missing key stores the text "null"; other values are stored through toString, e.g.
        // true as "true".
        execution.setVariable("decision", String.valueOf(request.get("decision")));
    }
}

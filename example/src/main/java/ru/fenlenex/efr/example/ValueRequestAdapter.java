package ru.fenlenex.efr.example;

import java.util.Map;

import ru.fenlenex.efr.common.bpm.support.ActionRequestAdapter;
import ru.fenlenex.efr.common.bpm.support.ExecutionContext;

/** Puts the "value" of the start request into the example process. */
public class ValueRequestAdapter implements ActionRequestAdapter<Map<String, Object>> {
    @Override
    public void process(ExecutionContext execution, Map<String, Object> request) {
        // A missing "value" becomes the text "null"; numbers become text, e.g. 5 as "5".
        execution.setVariable("value", String.valueOf(request.get("value")));
    }
}

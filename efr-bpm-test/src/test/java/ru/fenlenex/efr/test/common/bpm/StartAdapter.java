package ru.fenlenex.efr.test.common.bpm;

import java.util.Map;

import ru.fenlenex.efr.common.bpm.support.ActionRequestAdapter;
import ru.fenlenex.efr.common.bpm.support.ExecutionContext;

/** Puts the start request's value and fail flag into the test process. */
public class StartAdapter implements ActionRequestAdapter<Map<String, Object>> {
    @Override
    public void process(ExecutionContext execution, Map<String, Object> request) {
        execution.setVariable("value", request.get("value"));
        // Only Boolean.TRUE gives true. A missing value, null, or the string "true" gives false.
        execution.setVariable("fail", Boolean.TRUE.equals(request.get("fail")));
    }
}

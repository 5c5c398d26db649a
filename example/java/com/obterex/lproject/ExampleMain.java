package com.obterex.lproject;

import org.json.JSONArray;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Arrays;

/**
 * Starts the example game under Robolectric (its Android host here), see ExampleRun.
 * Arguments: [--unity] then triples of module, function and JSON params (without spaces).
 * Under Maven's exec:java the raw -Dexec.args text is split here, on spaces, since Maven's own
 * splitting drops the quotes that JSON needs.
 */
public class ExampleMain {

    public static void main(String[] args) {
        String raw = System.getProperty("exec.args");
        if (raw != null && !raw.trim().isEmpty()) {
            args = raw.trim().split("\\s+");
        }
        System.setProperty("example.args", new JSONArray(Arrays.asList(args)).toString());
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

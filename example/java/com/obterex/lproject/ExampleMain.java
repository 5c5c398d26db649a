package com.obterex.lproject;

import org.json.JSONArray;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Arrays;

/**
 * Starts the example game under Robolectric (its Android host here), see ExampleRun.
 * Arguments: [--unity] then triples of module, function and JSON params.
 */
public class ExampleMain {

    public static void main(String[] args) {
        System.setProperty("example.args", new JSONArray(Arrays.asList(args)).toString());
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

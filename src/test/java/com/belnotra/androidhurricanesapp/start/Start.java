package com.belnotra.androidhurricanesapp.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: boots the app in its host (Robolectric) outside the tests and walks
 * the screens it opens (StartScreens). The first argument picks a scenario (default, offline, ...).
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty(StartScreens.SCENARIO, args.length > 0 ? args[0] : "default");
        Result result = JUnitCore.runClasses(StartScreens.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("start: " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // Robolectric leaves non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

package com.belnotra.androidhurricanesapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: waiting for the app's background work while the main looper runs, and
 * clearing the app's singletons, which outlive a test in Robolectric's class loader.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears the app's singletons that hold the previous test's context: Presenter and HurricanesConfiguration. */
    public static void clearAppSingletons() {
        clearStatic("com.belnotra.androidhurricanesapp.presenter.Presenter", "sPresenter");
        clearStatic("com.belnotra.androidhurricanesapp.common.HurricanesConfiguration", "mHurricanesConfiguration");
    }

    /** Sets a static field (a singleton) of the named class to null. */
    public static void clearStatic(String className, String fieldName) {
        try {
            Field f = Class.forName(className).getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.zenmeno.share.maintenance;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once for the tests, points the app at it, and waits for its answers. */
public final class TestServer {
    private static Backend backend;

    private TestServer() {
    }

    public static synchronized Backend get() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("maintenance.server", backend.root());
        }
        return backend;
    }

    /** Runs the main looper until the condition holds; HTTP answers come back on other threads. */
    public static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}

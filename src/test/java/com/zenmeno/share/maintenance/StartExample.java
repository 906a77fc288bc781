/*
 * Walks the app from its launcher activity through at most five screens under Robolectric,
 * printing each screen's class and the non-empty texts of its visible views. It starts the test
 * backend, grants every permission the manifest requests and resolves the launcher activity in
 * this package. Each screen's main looper clock is advanced in half-second steps, with real pauses
 * for HTTP threads, until the screen starts another activity or twenty steps pass.
 */
package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the activity that the manifest names MAIN/LAUNCHER with the backend stand-in,
 * lets it run, and prints each screen reached with its visible texts. Not part of the test run:
 * mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // Starts the backend once per JVM and sets the maintenance.server property to its root, so
        // this comes before any screen is built.
        System.out.println("backend stand-in at " + TestServer.get().root());
        grantRequestedPermissions();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is used; setClassName changes main itself and returns it. With no
        // launcher match, get(0) throws.
        Intent next = main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        for (int screen = 0; next != null && screen < 5; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // the clock runs on while the screen works and its requests come back
            for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                // Twenty steps of 500 ms give each screen up to ten seconds of app time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // The condition holds at once, so this idles the main looper exactly once, running
                // callbacks that HTTP threads posted.
                TestServer.await(() -> true);
                sleep();
            }
            System.out.println("== screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView(), "  ");
            // Unlike the peek above, this takes the intent off the list, so the while loop can
            // read the ones after it.
            next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                System.out.println("== outside the app: " + next);
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** The user allows what the app asks for. */
    private static void grantRequestedPermissions() {
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(requested);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component: the first intent gets one from setClassName, and later
            // ones only pass the while loop with one.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The indent is the same at every depth, and a view that is INVISIBLE or GONE hides its whole
     * subtree, since its children are never visited.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

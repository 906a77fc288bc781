/*
 * Checks where WelcomeActivity leads and who is logged in afterwards: with no saved account, with
 * one matching a user seeded in the backend's users table, and with a wrong saved password. Every
 * case ends on MainMapActivity, and only the matching account leaves MyApplication.user set. setUp
 * clears static state first, so a user left by an earlier test cannot decide the null checks.
 */
package com.zenmeno.share.maintenance;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenmeno.share.maintenance.activity.WelcomeActivity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: WelcomeActivity logs in with a saved account where there is one, then opens the map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(com.zenmeno.share.maintenance.config.PermissionConfig.PERMISSIONS);
        // Must follow the grant and come before any screen: it lets late answers to earlier tests
        // land, then sets MyApplication.user back to null.
        Ui.newProcess();
    }

    private Intent start() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper's clock two seconds, so work the screen posted with a delay up
        // to then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits up to ten seconds of wall time, idling the looper, until a started activity is
        // queued; peek leaves it on the list for the next line to take.
        assertTrue(TestServer.await(() -> shadowOf(welcome).peekNextStartedActivity() != null));
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * Writes the four preferences of a saved account: auto login and mobile login both on, with
     * the name and password as given.
     */
    private void saveAccount(String name, String password) {
        SharedPreference.getInstance().saveBoolean(app, "isAutoLogin", true);
        SharedPreference.getInstance().saveBoolean(app, "isMobileLogin", true);
        SharedPreference.getInstance().saveString(app, "loginName", name);
        SharedPreference.getInstance().saveString(app, "loginPassword", password);
    }

    /**
     * The row holds the password as given, so a saved password matches only as the same plain
     * string; the other profile fields are empty strings and is_agree_clause is a Long.
     */
    private static void seedUser(String id, String mobile, String password) {
        Map<String, Object> user = new HashMap<>();
        for (String k : new String[]{"user_name", "nick_name", "sex", "email", "status", "url"}) {
            user.put(k, "");
        }
        user.put("user_id", id);
        user.put("mobile", mobile);
        user.put("password", password);
        user.put("is_agree_clause", 1L);
        TestServer.get().db.t("users").add(user);
    }

    @Test
    public void withoutASavedAccountTheMapOpens() {
        Intent next = start();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        assertNull(MyApplication.user);
    }

    @Test
    public void aSavedAccountLogsInBeforeTheMapOpens() {
        seedUser("70001", "13900000001", "secret1");
        saveAccount("13900000001", "secret1");
        Intent next = start();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("70001", MyApplication.user.getUser_id());
    }

    @Test
    public void aWrongSavedPasswordOpensTheMapLoggedOut() {
        seedUser("70002", "13900000002", "secret2");
        saveAccount("13900000002", "wrong");
        Intent next = start();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        assertNull(MyApplication.user);
    }
}

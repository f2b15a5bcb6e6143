/*
 * Checks which screen the manifest's launcher starts. With no access token stored it starts
 * LoginActivity, and with one in PrefsHelper it starts HomeScreenActivity, copying the launch
 * intent's objId and contentType extras. Each test reads the launcher's next started intent from
 * its shadow, checks the target class and extras, and then launches that intent to prove the
 * target screen builds.
 */
package in.dorrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.activity.LoginActivity;
import in.dorrovel.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the manifest's launcher opens login without a stored token and home with one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void pointAtServer() {
        AppRun.server();
    }

    @Test
    public void launcherOpensLoginWithoutToken() {
        Activity splash = AppRun.launch(null);
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once per test.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The null launch carries no extras, so none may reach login.
        assertNull(next.getStringExtra("objId"));
        assertTrue(AppRun.launch(next) instanceof LoginActivity);
    }

    @Test
    public void launcherOpensHomeWithTokenAndHandsOnExtras() {
        // The token is saved before the launch so that it is already stored when the launcher
        // chooses its next screen.
        PrefsHelper.saveValue(DorrovelApplication.getInstance(), "access_token", "some-token");
        Intent launch = AppRun.launcherIntent();
        // Both values are asserted back on the home intent, which proves the launcher hands extras
        // on.
        launch.putExtra("objId", "e1");
        launch.putExtra("contentType", "restaurant");
        Activity splash = AppRun.launch(launch);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e1", next.getStringExtra("objId"));
        assertEquals("restaurant", next.getStringExtra("contentType"));
        assertTrue(AppRun.launch(next) instanceof HomeScreenActivity);
    }
}

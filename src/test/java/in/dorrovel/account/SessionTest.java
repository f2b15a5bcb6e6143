/*
 * Follows a session across screens: a first login that must pass profile setup before home, a
 * logout from the drawer, and a 401 answer that clears every stored value. Each hop reads an
 * activity's or the application's next started intent through nextIntent and launches it with
 * AppRun. The profile test changes the server's record for its account. Its finally block
 * therefore sends a profile request that empties the handle again, so later runs still take the
 * first-login path.
 */
package in.dorrovel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import in.dorrovel.AppRun;
import in.dorrovel.DorrovelApplication;
import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.activity.LoginActivity;
import in.dorrovel.activity.ProfileSetupActivity;
import in.dorrovel.activity.SplashScreenActivity;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.PrefsHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Jobs 5 to 7: profile setup after a first login, logout from the drawer, a 401 ending the session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void pointAtServer() {
        AppRun.server();
    }

    /** The screen started last, once there is one (home also starts the location permission request). */
    private static Intent nextIntent(ContextWrapper from) {
        // The wait ends only once the latest started intent names a component. A started intent
        // without one does not count.
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Sets handle, name and phone, then presses save. The outcome arrives asynchronously, so
     * callers wait for a toast or a started screen.
     */
    private static void fill(Activity screen, String handle, String name, String phone) {
        ((EditText) screen.findViewById(R.id.etHandle)).setText(handle);
        ((EditText) screen.findViewById(R.id.etName)).setText(name);
        ((EditText) screen.findViewById(R.id.etPhone)).setText(phone);
        screen.findViewById(R.id.bSaveProfile).performClick();
    }

    @Test
    public void firstLoginSetsUpProfileThenOpensHomeWithExtras() {
        // These extras must survive login and profile setup to reach home.
        Intent launch = AppRun.launcherIntent().putExtra("objId", "s1").putExtra("contentType", "story");
        LoginActivity login = (LoginActivity) AppRun.next(AppRun.launch(launch));
        EditText email = (EditText) login.findViewById(R.id.etEmail);
        // Focus comes first, as in LoginTest's type helper, so the login watcher reads the email
        // field.
        shadowOf(login).setCurrentFocus(email);
        email.setText("ravi@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("ravi1234");
        login.findViewById(R.id.bLogin).performClick();
        Intent setup = nextIntent(login);
        assertEquals(ProfileSetupActivity.class.getName(), setup.getComponent().getClassName());
        Activity screen = AppRun.launch(setup);

        // The server refuses a handle that is already taken with a toast. The screen stays open
        // for a second try.
        fill(screen, "asha_eats", "Ravi Nair", "9000000002");
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Handle is already taken", ShadowToast.getTextOfLatestToast());

        // With a free handle, save opens home with the launch extras and stores the handle under
        // user_handle.
        fill(screen, "ravi_n", "Ravi Nair", "9000000002");
        try {
            Intent home = nextIntent(screen);
            assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("s1", home.getStringExtra("objId"));
            assertEquals("story", home.getStringExtra("contentType"));
            assertEquals("ravi_n", PrefsHelper.getValue(screen, "user_handle", ""));
        } finally {
            // ravi stays a first login for other tests: his handle is emptied again
            AtomicBoolean undone = new AtomicBoolean();
            // Clears the handle and keeps the name. A failure rethrows the RetrofitError from the
            // callback, and success sets the flag.
            ApiClient.getApi().profile("", "Ravi Nair", "", "", new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    undone.set(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    throw error;
                }
            });
            // Blocks until the callback has run, so the server is restored before the next test
            // starts.
            AppRun.waitFor(undone::get);
        }
    }

    @Test
    public void logoutFromDrawerClearsStateAndReturnsToLogin() {
        // The cast requires startWithToken to return the home screen.
        HomeScreenActivity home = (HomeScreenActivity) AppRun.startWithToken("token-asha");
        ListView drawer = (ListView) home.findViewById(R.id.lvDrawerList);
        // Clicks drawer item 1, using the view its adapter makes for that position. After that,
        // tvLogout must be visible.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        View logout = home.findViewById(R.id.tvLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        Intent splash = nextIntent(home);
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // After logout the token is empty, home is finishing and the latest dialog is no longer
        // showing.
        assertEquals("", PrefsHelper.getValue(home, "access_token", ""));
        assertTrue(home.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The splash that logout starts finds no token, so its next screen is login.
        assertTrue(AppRun.next(AppRun.launch(splash)) instanceof LoginActivity);
    }

    @Test
    public void unauthorizedAnswerEndsSessionAndOpensSplash() {
        // A handle is stored too, so the empty-prefs check proves that the 401 wiped every key and
        // not just the token.
        PrefsHelper.saveValue(DorrovelApplication.getInstance(), "user_handle", "asha_eats");
        AppRun.startWithToken("token-expired");
        // The splash is started from the application, not from an activity, so the application's
        // shadow is read.
        Intent splash = nextIntent(DorrovelApplication.getInstance());
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(PrefsHelper.getPrefs(DorrovelApplication.getInstance()).getAll().isEmpty());
        // Any home-screen requests still in flight run out here, before the next test.
        AppRun.drain();   // the home screen's other requests end the session too
    }
}

/*
 * Robolectric tests of the home activity's drawer, its location permission handling and fixes, and
 * the extras that open an eatery or a story at launch. Each test starts the screen through AppRun
 * or Home.start, then drives it with clicks, back presses and simulated permission results. The
 * private helpers advance the main looper, slide the drawer, build GPS fixes and reach the
 * location manager the app registers with. A test that needs permissions at start grants them on
 * the application shadow before starting; otherwise it grants them afterwards, together with a
 * call to onRequestPermissionsResult.
 */
package in.dorrovel.home;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static in.dorrovel.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.fragment.HomeScreenFragment;
import in.dorrovel.fragment.ProfileFragment;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.GPSTracker;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Jobs 8, 14 and 16: the drawer, the location permissions and fixes, the objId/contentType extras. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Both location permissions in one order; each results array below carries one code per entry
     * in this order.
     */
    private static final String[] BOTH = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    @Test
    public void profileRowForLocalGoogleAndFacebookUsers() {
        // The three calls cover a local token and both sign-in routes. signIn first fetches a
        // fresh token, so the drawer is built for that account.
        profileRow("token-asha", "asha_eats", "Asha Verma");
        profileRow(signIn(true), "neel_k", "Neel Kapoor");
        profileRow(signIn(false), "tara_f", "Tara Fernandes");
    }

    @Test
    public void entriesSwitchTheScreenAndBackStepsOut() {
        HomeScreenActivity home = start();
        // Entry 1 of the drawer is the profile row, the same child that profileRow reads the
        // handle from.
        pick(home, 1);
        assertTrue(home.getCurrentFragment() instanceof ProfileFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvLogout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.etSearchView).getVisibility());
        // Back from the profile returns to the home fragment instead of closing the activity; the
        // 50 ms of frames let the fragment switch settle.
        home.onBackPressed();
        frames(50);
        assertTrue(home.getCurrentFragment() instanceof HomeScreenFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.etSearchView).getVisibility());
        pick(home, 1);
        // Picking entry 0 after entry 1 checks the drawer's own route back, which also hides the
        // logout view again.
        pick(home, 0);
        assertTrue(home.getCurrentFragment() instanceof HomeScreenFragment);
        assertEquals(View.GONE, home.findViewById(R.id.tvLogout).getVisibility());

        home.findViewById(R.id.ibHome).performClick();
        // Opening with ibHome and sliding to the end leaves the drawer open, so the next back
        // press only closes it; only the second press finishes the activity.
        slide(home);
        home.onBackPressed();
        assertFalse(slide(home).isDrawerOpen(Gravity.LEFT));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void grantedPermissionsStoreTheFixes() {
        HomeScreenActivity home = start();
        // The test checks that the activity asked for location at start with request code 111; the
        // result below is answered with that same code.
        assertEquals(111, shadowOf(home).getLastRequestedPermission().requestCode);
        // Granting on the shadow first means any check made after the simulated result sees the
        // permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        // 0 is PackageManager.PERMISSION_GRANTED for both entries.
        home.onRequestPermissionsResult(111, BOTH, new int[]{0, 0});
        frames(50);
        // The fix reaches the prefs only through a listener registered after the grant; the stored
        // strings show both doubles written as given, without rounding.
        shadowOf(locations()).simulateLocation(fix(18.5204, 73.8567));
        frames(50);
        assertEquals("18.5204", PrefsHelper.getValue(home, "latitude", ""));
        assertEquals("73.8567", PrefsHelper.getValue(home, "longitude", ""));
    }

    @Test
    public void deniedPermissionsShowTheToast() {
        HomeScreenActivity home = start();
        // -1 is PackageManager.PERMISSION_DENIED for both entries, and nothing is granted on the
        // shadow in this test.
        home.onRequestPermissionsResult(111, BOTH, new int[]{-1, -1});
        assertEquals("The app was not allowed to get location. Hence, it cannot function properly. Please consider granting it this permission",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedAtStartNothingIsAskedAndGpsTrackerReadsTheLastFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        shadowOf(locations()).setLastKnownLocation(GPS_PROVIDER, fix(18.54, 73.83));
        HomeScreenActivity home = start();
        // With both permissions granted before start, no request is recorded. GPSTracker then
        // returns the GPS provider's last known fix, so the latitude reads 18.54 exactly.
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals(18.54, new GPSTracker(home).getLocation().getLatitude(), 0);
    }

    @Test
    public void closingHomeRemovesItsLocationListeners() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        HomeScreenActivity home = start();
        // Starting with permissions granted leaves at least one update listener registered;
        // destroying through Instrumentation runs onDestroy, after which none may remain.
        assertFalse(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void extrasOpenTheEateryOrTheStory() {
        opens("eateries", "r2", "in.dorrovel.activity.SingleEateryActivity", "eateryId");
        opens("story", "s4", "in.dorrovel.activity.SingleStoryActivity", "storyId");
    }

    private static void opens(String contentType, String objId, String screen, String key) {
        // Each call sets up AppRun's server and stores access_token before launching, so the two
        // cases in extrasOpenTheEateryOrTheStory run the launcher path on their own.
        AppRun.server();
        PrefsHelper.saveValue(RuntimeEnvironment.getApplication(), "access_token", "token-asha");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        Intent launch = AppRun.launcherIntent().putExtra("objId", objId).putExtra("contentType", contentType);
        // The launcher activity hands over to the next activity, and the screen that one starts is
        // checked. contentType chooses which screen opens and which extra key carries objId.
        Intent open = shadowOf(AppRun.next(AppRun.launch(launch))).getNextStartedActivity();
        assertEquals(screen, open.getComponent().getClassName());
        assertEquals(objId, open.getStringExtra(key));
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current time rather than 0.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static void profileRow(String token, String handle, String name) {
        HomeScreenActivity home = (HomeScreenActivity) AppRun.startWithToken(token);
        ListView entries = home.findViewById(R.id.lvDrawerList);
        // The drawer's second child is the profile row. Waiting on both the child count and the
        // handle lets the row fill in after the screen starts.
        until(() -> entries.getChildCount() == 2 && handle.equals(text(entries.getChildAt(1), R.id.tvIconName)));
        assertEquals(name, PrefsHelper.getValue(home, "user_name", ""));
    }

    /** A Google or Facebook user's token, from the app's sign-in calls. */
    private static String signIn(boolean google) {
        AppRun.server();
        LoginResponse[] login = new LoginResponse[1];
        // Only success fills the array. On failure it stays null, so the wait below has nothing to
        // end on and the token read would fail.
        Callback<Response> answer = new Callback<Response>() {
            public void success(Response response, Response unused) {
                login[0] = JsonHelper.fromJson(ResponseUtils.bodyToString(response), LoginResponse.class);
            }

            public void failure(RetrofitError error) {
            }
        };
        if (google) ApiClient.getApi().googleLogin("google-token-neel", answer);
        else ApiClient.getApi().facebookLogin("facebook-token-tara", answer);
        AppRun.waitFor(() -> login[0] != null);
        return login[0].access_token;
    }

    /** Opens the drawer with the home button and picks an entry; the drawer closes on it. */
    private static void pick(HomeScreenActivity home, int entry) {
        home.findViewById(R.id.ibHome).performClick();
        assertTrue(slide(home).isDrawerOpen(Gravity.LEFT));
        ListView entries = home.findViewById(R.id.lvDrawerList);
        // performItemClick is given the entry's current child view, so the drawer list must
        // already be laid out, which the slide inside the assertion above takes care of.
        entries.performItemClick(entries.getChildAt(entry), entry, 0);
        assertFalse(slide(home).isDrawerOpen(Gravity.LEFT));
    }

    /** Runs the drawer's slide to its end (the frames that draw it). */
    private static DrawerLayout slide(HomeScreenActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // 40 steps of 16 ms make 640 ms of clock time, and computeScroll is called by hand each
        // step to move the drawer's scroller on.
        for (int i = 0; i < 40; i++) {
            frames(16);
            drawer.computeScroll();
        }
        return drawer;
    }
}

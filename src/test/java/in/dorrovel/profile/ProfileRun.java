/*
 * Shared steps for the profile tests. They make HTTP calls against AppRun.server() to set up data,
 * take the token from a sign-in reply, register new accounts, reach the profile through the
 * drawer, and fill in and save the profile form. openProfile stores the launched activity in the
 * static home, which tests then use to read started intents and preferences. So openProfile must
 * run before anything reads home, and each call replaces it.
 */
package in.dorrovel.profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.fragment.ProfileFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Reaches the profile as a user does (home, drawer, Profile row); calls the stand-in for set-up. */
class ProfileRun {

    /**
     * Null until openProfile runs; it always holds the activity of the latest call.
     */
    static AppCompatActivity home;

    static ProfileFragment openProfile(String token) {
        home = (AppCompatActivity) AppRun.startWithToken(token);
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // The home button opens the drawer, and settle plays its slide to the end before the list
        // is used.
        home.findViewById(R.id.ibHome).performClick();
        settle(drawer);
        ListView list = home.findViewById(R.id.lvDrawerList);
        // Row 1 of the drawer list is tapped, with position 1 and id 1, which runs the list's
        // item-click listener just as a tap does. After the drawer closes, the profile is read
        // from frame_container.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle(drawer);
        return (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Robolectric draws no frames: runs the drawer's slide the way each frame would. */
    static void settle(DrawerLayout drawer) {
        // 40 steps of 20 ms give 800 ms of looper time. Each computeScroll call moves the drawer's
        // slide one step further.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    static String call(String method, String path, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server() + path).openConnection();
            c.setRequestMethod(method);
            // The token goes in as the whole Authorization value, with no scheme in front of it.
            if (token != null) c.setRequestProperty("Authorization", token);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For status 400 and above, the error stream is read, so the reply body is returned
            // whether the call succeeded or failed. Any connection or I/O failure is thrown again
            // as an IllegalStateException.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first access_token of a sign-in reply. */
    static String token(String reply) {
        // The regex keeps the first quoted value after "access_token":. If there is no match,
        // replaceFirst returns the whole reply unchanged. Because "." does not match a line break,
        // the token is found only when it is on one line together with everything around it.
        return reply.replaceFirst(".*?\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /** A newly registered account (no handle, name, phone, photos or likes) that no other test touches. */
    static String freshToken() {
        // A nanoTime-based email keeps each registration distinct.
        return token(call("POST", "/createUser/registration", null,
                "email=p" + System.nanoTime() + "@example.com&password=secret12"));
    }

    /** Fills the profile's fields and taps Save. */
    static void save(View root, String handle, String name, String phone) {
        ((EditText) root.findViewById(R.id.tvHandle)).setText(handle);
        ((EditText) root.findViewById(R.id.tvProfileName)).setText(name);
        ((EditText) root.findViewById(R.id.tvProfilePhone)).setText(phone);
        // The fields are set before Save is tapped, so the fragment reads these values when the
        // click runs.
        root.findViewById(R.id.bSaveProfile).performClick();
    }
}

/*
 * Shared helpers for the home-screen tests, all driving Robolectric's main looper by hand. frames
 * advances clock time, and until repeats a condition through AppRun.waitFor with 20 ms of frames
 * before each check. list, row, likes and like build on one another, so a test can read or tap any
 * row once its tab's first page is in. share registers two text receivers before clicking, then
 * reads back the chooser intent that the click started.
 */
package in.dorrovel.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.fragment.HomeScreenFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the home screen: clock time, the tabs' lists and rows, likes and sharing. */
final class Home {

    /**
     * Every test that uses this starts the home screen through AppRun with the same fixed access
     * token.
     */
    static HomeScreenActivity start() {
        return (HomeScreenActivity) AppRun.startWithToken("token-asha");
    }

    /** Runs the main looper for ms of clock time (layout passes, animations, delayed posts). */
    static void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each check first advances the looper 20 ms, so work posted to the main thread can run
     * between checks; how long polling goes on is left to AppRun.waitFor.
     */
    static void until(Callable<Boolean> condition) {
        AppRun.waitFor(() -> {
            frames(20);
            return condition.call();
        });
    }

    /** 0 top foods, 1 stories, 2 eateries. */
    static Fragment tab(HomeScreenActivity home, int tab) {
        HomeScreenFragment f = (HomeScreenFragment) home.getCurrentFragment();
        // Any tab number other than 0 or 1 falls through to the eateries fragment. The cast needs
        // the current fragment to be the home screen's, so this fails once the drawer has switched
        // to another screen.
        return tab == 0 ? f.topFoodFragment : tab == 1 ? f.storiesFragment : f.eateriesFragment;
    }

    /** A tab's list once its first page has arrived. */
    static RecyclerView list(HomeScreenActivity home, int tab) {
        // The ids are in tab order, so tab must be 0, 1 or 2 or the array index throws.
        int[] ids = {R.id.dorrovel_topfood_recycleview, R.id.dorrovel_stories_recycleview, R.id.dorrovel_eateries_recycleview};
        RecyclerView list = tab(home, tab).getView().findViewById(ids[tab]);
        // The wait ends only once the adapter has rows, so callers can index rows straight away.
        until(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null until a layout pass binds the row, hence the
        // 50 ms of frames after scrolling; a position past the adapter's end ends in a
        // NullPointerException here.
        list.scrollToPosition(position);
        frames(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int likes(RecyclerView list, int position) {
        return Integer.parseInt(text(row(list, position), R.id.like_count_text));
    }

    /** Taps a row's like count; returns it once it has moved. */
    static int like(RecyclerView list, int position) {
        // likes scrolls and re-reads the row on every call, so the wait below compares against a
        // freshly bound view rather than one that may have been recycled.
        int before = likes(list, position);
        row(list, position).findViewById(R.id.like_count_text).performClick();
        // Waiting for any change rather than for +1 lets one helper check both a like and an
        // unlike: two calls on 12 give 13, then 12.
        until(() -> likes(list, position) != before);
        return likes(list, position);
    }

    /** Shares with a button while this app and another take text; returns the link sent to the other alone. */
    static String share(Activity home, View button) {
        // Both packages are registered for ACTION_SEND with text/plain, so the chooser has this
        // app to leave out and exactly one other app to target.
        for (String app : new String[]{home.getPackageName(), "com.example.chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        button.performClick();
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda hand out the started intent it found.
        until(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT
        // carries the shared link.
        Intent target = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        assertEquals("com.example.chat", target.getComponent().getPackageName());
        assertEquals(0, chooser[0].getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        return target.getStringExtra(Intent.EXTRA_TEXT);
    }
}

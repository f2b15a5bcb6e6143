/*
 * Test helpers that run the app under Robolectric against a local server. server must run before
 * ApiClient is first used, because it sets the address property and repoints Cloudinary objects
 * that already exist. launch takes the activity an intent names through its start-up cycle, and
 * next follows the last activity a screen started, which lets startWithToken step from the splash
 * screen to home or login. drain and waitFor pump the main looper, where Retrofit delivers its
 * callbacks, until requests finish.
 */
package in.dorrovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cloudinary.Cloudinary;

import foodapp.server.FoodAppServer;

import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.CloudinaryManager;
import in.dorrovel.helper.PrefsHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit.RestAdapter;

/**
 * Starts the app as the platform does: the manifest's launcher activity, then whatever it opens.
 */
public class AppRun {

    /**
     * Starts the stand-in server once per JVM and points the app at it through dorrovel.server;
     * call before the app's ApiClient is first used. Returns the server's address.
     */
    public static synchronized String server() {
        // Only the first call of a JVM starts a server; later calls keep the address already
        // stored.
        if (System.getProperty("dorrovel.server") == null) {
            try {
                System.setProperty("dorrovel.server", FoodAppServer.start(0).url());
            } catch (IOException e) {
                // A server that cannot start fails the calling test at once.
                throw new IllegalStateException(e);
            }
        }
        // The first app start of a JVM may come before the setting: point its Cloudinary objects too.
        for (Cloudinary cloudinary : new Cloudinary[] {CloudinaryManager.cloudinary, DorrovelApplication.cloudinary}) {
            // Either object may still be null when no app start has created it yet.
            if (cloudinary != null) {
                CloudinaryManager.withServer(cloudinary);
            }
        }
        return System.getProperty("dorrovel.server");
    }

    public static Intent launcherIntent() {
        // Read from the manifest's launcher entry, so tests begin at the same first screen as a
        // real start.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Creates, starts and resumes the activity that the intent names (the launcher when null). */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        Intent start = intent == null ? launcherIntent() : intent;
        try {
            // The intent must name an explicit component, because its class is loaded by that
            // name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(start.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, so side effects of
            // onCreate, such as the splash redirect, have already happened when this returns.
            return Robolectric.buildActivity(type, start).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher with the given access token stored; returns the screen it opens. */
    public static Activity startWithToken(String token) {
        server();
        // Stored before the launcher starts, because the splash screen reads it once in onCreate.
        PrefsHelper.saveValue(RuntimeEnvironment.getApplication(), "access_token", token);
        return next(launch(null));
    }

    /** Opens the activity that the given one started last. */
    public static Activity next(Activity from) {
        // getNextStartedActivity takes the intent out of the queue. If nothing was started it
        // returns null, and launch then opens the launcher again.
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** Waits until no request of the app is in flight, so that none answers in the next test. */
    public static void drain() {
        try {
            // getApi returns a Retrofit proxy. Its handler's this$0 field holds the RestAdapter
            // that built it, and that adapter's private httpExecutor runs the requests.
            Object handler = Proxy.getInvocationHandler(ApiClient.getApi());
            Field adapter = handler.getClass().getDeclaredField("this$0");
            adapter.setAccessible(true);
            Field executor = RestAdapter.class.getDeclaredField("httpExecutor");
            executor.setAccessible(true);
            ThreadPoolExecutor http = (ThreadPoolExecutor) executor.get(adapter.get(handler));
            // An active count of zero means no request is running; their queued callbacks are
            // delivered as waitFor pumps the looper.
            waitFor(() -> http.getActiveCount() == 0);
        } catch (ReflectiveOperationException e) {
            // If Retrofit's fields differ from the names above, the failure surfaces here as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (Retrofit answers there), for 20 s at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            // The condition is tested before each pump, so one that already holds returns without
            // idling.
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting");
                }
                // idle runs what is queued on the main looper, and the short sleep gives network
                // threads time to answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Runtime exceptions, including those from the condition, pass through unchanged,
            // while checked ones are wrapped. The timeout's AssertionError is an Error, so it
            // escapes this catch.
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }
}

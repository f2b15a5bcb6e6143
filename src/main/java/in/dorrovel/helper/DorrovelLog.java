package in.dorrovel.helper;

import android.content.Context;
import android.util.Log;

/**
 * Every line goes under the single log tag "dorrovel", with the caller's tag put in front of the
 * message.
 */
public class DorrovelLog {

    public static final void logVerbose(String tag, String msg) {
        Log.v("dorrovel", tag + " : " + msg);
    }

    public static final void logInfo(String tag, String msg) {
        Log.i("dorrovel", tag + " : " + msg + " : Timestamp : " + ResponseUtils.formatTimestamp(System.currentTimeMillis()));
    }

    public static final void logWarning(String tag, String msg) {
        Log.w("dorrovel", tag + " : " + msg);
    }

    public static final void logDebug(String tag, String msg) {
        Log.d("dorrovel", tag + " : " + msg);
    }

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates. For example, density 1.5 and 3 dp give 4.5, which becomes 4 px.
        return (int) (scale * dp);
    }

}

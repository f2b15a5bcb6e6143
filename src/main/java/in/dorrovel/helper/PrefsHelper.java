/*
 * Reads and writes strings in the private SharedPreferences file userState; writes and clears use
 * commit, which saves synchronously before returning.
 */
package in.dorrovel.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static void saveValue(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("userState",
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    /**
     * Removes every key; ApiErrorHandler calls this on a 401.
     */
    public static void clearPrefs(Context context) {
        getEditor(context).clear().commit();
    }
}

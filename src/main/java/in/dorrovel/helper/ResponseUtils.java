/*
 * Static helpers that share only one compiled handle pattern: a reader that turns Retrofit bodies
 * into strings, two input checks and a timestamp formatter.
 */
package in.dorrovel.helper;

import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit.client.Response;

/**
 * Reads Retrofit response bodies and checks the text the user types.
 */
public class ResponseUtils {

    /**
     * Compiled once; matches() requires the whole string to match, so an empty handle fails as
     * well.
     */
    private static final Pattern HANDLE = Pattern.compile("[A-Za-z0-9_.]+");

    /**
     * The whole body as UTF-8 text. A response without a body throws, and callers catch it.
     */
    public static String bodyToString(Response response) {
        try {
            InputStream in = response.getBody().in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Wrapped as unchecked so that callers inside Retrofit callbacks need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A handle is letters, digits, dots and underscores, with no spaces.
     */
    public static boolean isValidHandle(String handle) {
        return HANDLE.matcher(handle).matches();
    }

    public static String formatTimestamp(long millis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the
        // default time zone, so 0 millis prints as 1970-01-01 00:00:00.000 only when that zone is
        // UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}

/*
 * Checks each failed Retrofit call: a 401 from any URL except login clears the saved preferences
 * and restarts the app at the splash screen. The same error is always returned, so the callers'
 * failure callbacks still run.
 */
package in.dorrovel.helper;

import android.content.Intent;

import in.dorrovel.DorrovelApplication;
import in.dorrovel.activity.SplashScreenActivity;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {

        if (cause != null) {
            Response response = cause.getResponse();
            try {
                DorrovelLog.logInfo("Url", response.getUrl());
                // an unauthorized response outside of login ends the session
                if (response != null && response.getStatus() == 401
                        && !response.getUrl().equals(ApiClient.ENDPOINT.replaceFirst("/$", "") + "/api/login")) {
                    // The login URL is ENDPOINT with one trailing slash removed plus /api/login,
                    // so a rejected sign-in just fails the normal way.
                    PrefsHelper.clearPrefs(DorrovelApplication.getInstance());
                    Intent intent = new Intent(DorrovelApplication.getInstance(), SplashScreenActivity.class);
                    // NEW_TASK is needed to start an activity from the application context, and
                    // CLEAR_TASK drops the old back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    DorrovelApplication.getInstance().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cause;
    }
}

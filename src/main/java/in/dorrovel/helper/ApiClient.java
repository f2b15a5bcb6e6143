/*
 * Builds the single API proxy once, when the class is first used. Each request carries an
 * Authorization header whose token is read from preferences at the moment the request is made. The
 * server address comes from the dorrovel.server system property, or from the built-in default when
 * that property is unset.
 */
package in.dorrovel.helper;

import com.squareup.okhttp.OkHttpClient;

import in.dorrovel.DorrovelApplication;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ApiClient {

    /**
     * Assigned only by initApi. It stays null if that build throws.
     */
    private static API apiService;

    /** The system property dorrovel.server, where set, replaces the given server (e.g. http://127.0.0.1:PORT). */
    static final String ENDPOINT = System.getProperty("dorrovel.server", "https://api.foodapp.example/");

    private static void initApi() {
        final OkHttpClient okHttpClient = new OkHttpClient();
        // Reads and connection attempts each time out after 30 seconds. The failure then reaches
        // the callback through ApiErrorHandler.
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestInterceptor.RequestFacade request) {
                        // The token is read for every request, so a token saved after login is
                        // used without rebuilding the adapter. With nothing stored, the literal
                        // text "null" is sent after "Bearer ".
                        request.addHeader("Authorization", "Bearer " +
                                PrefsHelper.getValue(DorrovelApplication.getInstance(), "access_token", "null"));
                    }
                })
                .setClient(new OkClient(okHttpClient))
                .setErrorHandler(new ApiErrorHandler())
                .setLogLevel(RestAdapter.LogLevel.BASIC);
        // Retrofit creates a dynamic proxy that implements every method in API.
        apiService = builder.build().create(API.class);
    }

    public static API getApi() {
        return apiService;
    }

    static {
        // Static initializers run in textual order, so this block must stay below ENDPOINT.
        // Otherwise setEndpoint would receive null.
        initApi();
    }
}

// Stand-in for the link service SDK's link builder, io.branch.referral.BranchShortLinkBuilder (its
// service is not reachable here): addParameters(key, value) adds a parameter; generateShortUrl(callback)
// builds the link on this machine, with no network, as https://dorrovel.app.link/ followed by every
// parameter with a value, URL-encoded, in the order added, and hands it to the callback on the main
// looper.
package io.branch.referral;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class BranchShortLinkBuilder {

    private final Map<String, String> parameters = new LinkedHashMap<>();

    /**
     * Ignores the context; the SDK's builder keeps it to reach its service.
     */
    public BranchShortLinkBuilder(Context context) {
    }

    public BranchShortLinkBuilder addParameters(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void generateShortUrl(final Branch.BranchLinkCreateListener callback) {
        String link = null;
        BranchError error = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : parameters.entrySet()) {
                if (p.getValue() == null) continue;
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            // The SDK's link is a short code issued by its service, not the parameters in the
            // query.
            link = "https://dorrovel.app.link/" + query;
        } catch (UnsupportedEncodingException e) {
            error = new BranchError(e.getMessage());
        }
        final String url = link;
        final BranchError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLinkCreate(url, failure);
            }
        });
    }
}

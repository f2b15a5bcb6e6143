// Stand-in for the link service SDK's link builder, io.branch.referral.i as the app calls it (not
// served here): a(key, value) adds a parameter; a(callback) builds the link on this machine, with no
// network, as https://dorrovel.app.link/ followed by every parameter with a value, URL-encoded, in
// the order added, and hands it to the callback on the main looper.
package io.branch.referral;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class i {

    private final Map<String, String> parameters = new LinkedHashMap<>();

    public i(Context context) {
    }

    public i a(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void a(final d.b callback) {
        String link = null;
        f error = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : parameters.entrySet()) {
                if (p.getValue() == null) continue;
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            link = "https://dorrovel.app.link/" + query;
        } catch (UnsupportedEncodingException e) {
            error = new f(e.getMessage());
        }
        final String url = link;
        final f failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(url, failure);
            }
        });
    }
}

/*
 * Stand-in for the LinkedME deep-link SDK (vendor download, not served), class
 * com.microquation.linkedme.android.indexing.LMUniversalObject: the content a link points to.
 * The SDK asks the LinkedME link server for a short link; that server is not reachable here, so
 * generateShortUrl answers, as the SDK does when no short link can be made, with the long form of
 * the link: the LinkedME link host with the link's channel, feature and control parameters in the
 * query. The listener is called on the main thread, as the SDK does.
 */
package com.microquation.linkedme.android.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.Map;

public class LMUniversalObject {

    private static final String LINK_HOST = "https://lkme.cc/a";

    private String title = "";

    public LMUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties properties, final LMLinkCreateListener listener) {
        Uri.Builder builder = Uri.parse(LINK_HOST).buildUpon();
        if (title != null && !title.isEmpty()) {
            builder.appendQueryParameter("title", title);
        }
        if (properties != null) {
            builder.appendQueryParameter("channel", properties.getChannel());
            builder.appendQueryParameter("feature", properties.getFeature());
            for (Map.Entry<String, String> entry : properties.getControlParams().entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final String url = builder.build().toString();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLinkCreate(url, null);
            }
        });
    }
}

// Stand-in for net.protyposis.android.mediaplayer.UriSource: a media file or stream given by its URI.
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

public class UriSource {
    final Context context;
    final Uri uri;

    public UriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }
}

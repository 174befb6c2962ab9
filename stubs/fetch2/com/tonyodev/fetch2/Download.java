// Stand-in for com.tonyodev.fetch2.Download: one request and how far its download got.
package com.tonyodev.fetch2;

import android.net.Uri;

import java.io.File;

public class Download {
    final Request request;
    volatile Status status = Status.QUEUED;
    volatile long downloaded;
    volatile long total = -1;
    volatile okhttp3.Call call;
    int attempts;

    Download(Request request) {
        this.request = request;
    }

    public long getIdentifier() {
        return request.identifier;
    }

    public Status getStatus() {
        return status;
    }

    public Uri getFileUri() {
        return Uri.fromFile(new File(request.file));
    }
}

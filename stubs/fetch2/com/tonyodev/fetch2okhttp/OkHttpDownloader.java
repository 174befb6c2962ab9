// Stand-in for com.tonyodev.fetch2okhttp.OkHttpDownloader: the okhttp3 client that Fetch downloads with.
package com.tonyodev.fetch2okhttp;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(String url) {
        return client.newCall(new Request.Builder().url(url).build());
    }
}

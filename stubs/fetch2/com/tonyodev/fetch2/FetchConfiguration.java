// Stand-in for com.tonyodev.fetch2.FetchConfiguration: settings of a Fetch instance.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {
    final int concurrentLimit;
    final OkHttpDownloader downloader;
    final long progressInterval;
    final int autoRetryMaxAttempts;

    private FetchConfiguration(Builder b) {
        concurrentLimit = b.concurrentLimit;
        downloader = b.downloader;
        progressInterval = b.progressInterval;
        autoRetryMaxAttempts = b.autoRetryMaxAttempts;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private OkHttpDownloader downloader;
        private long progressInterval = 2000;
        private int autoRetryMaxAttempts;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        /** Network changes are not watched here: a failed download is retried at once. */
        public Builder enableRetryOnNetworkGain(boolean enabled) {
            return this;
        }

        public Builder setProgressReportingInterval(long millis) {
            progressInterval = millis;
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int attempts) {
            autoRetryMaxAttempts = attempts;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}

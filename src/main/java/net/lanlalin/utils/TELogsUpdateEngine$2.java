package net.lanlalin.utils;

import android.content.Context;

import net.lanlalin.model.MultiAdvertisementPost;

/**
 * Deferred task that records a splash ad click on the engine's handler thread.
 */
class TELogsUpdateEngine$2 implements Runnable {
    final TELogsUpdateEngine engine;
    final Context context;
    final MultiAdvertisementPost advertisementPost;

    TELogsUpdateEngine$2(TELogsUpdateEngine engine, Context context, MultiAdvertisementPost advertisementPost) {
        this.engine = engine;
        this.context = context;
        this.advertisementPost = advertisementPost;
    }

    /**
     * Result is ignored; failures are stored by splashClickImpression itself.
     */
    public void run() {
        this.engine.splashClickImpression(this.context, this.advertisementPost);
    }
}

/*
 * For each start intent, calls RequestProcessor.downloadSyncMp3 once per language code on the
 * IntentService worker thread. The codes are en, es, ko, zh and pt, in that order. The intent's
 * extras are not read. Intents arriving meanwhile wait in the IntentService queue, so one batch of
 * calls never overlaps another.
 */
package net.lanlalin.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import net.lanlalin.request.RequestProcessor;

public class LanguageTrackDownloadService extends IntentService {

    public static final String TRACK_TO_DOWNLOAD_KEY = "@lanlalin:track_to_download_key";

    public LanguageTrackDownloadService() {
        super("LanguageDowloadService");
    }


    @Override
    public void onCreate() {

        Log.d("[TE-DS]", "on cccccc command");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("[TE-DS]", "on DESTROY!!!!");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("[TE-DS]", "on Handle Intent Callllledddddddd");

        RequestProcessor.getInstance().downloadSyncMp3(this, "en");
        RequestProcessor.getInstance().downloadSyncMp3(this, "es");
        RequestProcessor.getInstance().downloadSyncMp3(this, "ko");
        RequestProcessor.getInstance().downloadSyncMp3(this, "zh");
        RequestProcessor.getInstance().downloadSyncMp3(this, "pt");

    }
}

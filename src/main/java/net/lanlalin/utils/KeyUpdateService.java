/*
 * For each start intent, calls RequestProcessor.updateRegisterOnServer on the IntentService worker
 * thread, ignoring the intent's contents. The lifecycle overrides only log and delegate to the
 * superclass. IntentService handles queued intents one at a time and stops itself when the queue
 * empties.
 */
package net.lanlalin.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import net.lanlalin.request.RequestProcessor;

public class KeyUpdateService extends IntentService{


    public KeyUpdateService() {
        super("KeyUpdateService");
    }


    @Override
    public void onCreate() {

        Log.d("[TE-KEY]","on command");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("[TE-KEY]","on DESTROY!!!!");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("[TE-KEY]","on Handle Intent");
        // Register and update the key on the server.

        RequestProcessor.getInstance().updateRegisterOnServer(this);
        Log.d("[TE-KEY]","FINSISSSSHH");

    }
}

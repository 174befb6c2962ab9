/*
 * Asks RequestProcessor for the critical version status on the IntentService worker thread. The
 * version name is logged only when the response is non-null and reports itself available.
 */
package net.lanlalin.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import net.lanlalin.model.CriticalResponse;
import net.lanlalin.request.RequestProcessor;

public class CriticalVersionCheckService extends IntentService {
    public CriticalVersionCheckService() {
        super("CriticalVersionCheckService");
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
    protected void onHandleIntent(Intent i) {

        Log.d("[TE-DS]", "on Handle Intent");

        // Any exception from the request is swallowed, so a failed check ends the run silently.
        try {
            CriticalResponse res = RequestProcessor.getInstance().CheckVerison(this);
            if(res != null && res.isAvailable()) {
                Log.d("[TE-DS]", "on Handle Intent resulr:::" + res.getVersionName());
            }
        } catch (Exception e) {

        }
    }
}

package net.lanlalin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stores the "referrer" extra from the incoming broadcast; a missing extra stores null.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TAG", "onReceive: Recived");
        System.out.println("onReceive: Recived");
        if (intent != null) {
            Log.d("TAG", "onReceive: intent not null");
            System.out.println("onReceive: intent not null");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.d("TAG", "onReceive: extra not null");
                System.out.println("onReceive: extra not null");
                String referrerString = extras.getString("referrer");
                Log.d("TAG", "onReceive: refereeeeeee: " + referrerString);
                System.out.println("onReceive: refereeeeeee: " + referrerString);
                Utility.saveStringValueInSharedPrefrence(context, "@lanlalin:referrer_string_value_key", referrerString);
            }
        }
    }
}

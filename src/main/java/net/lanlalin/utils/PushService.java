package net.lanlalin.utils;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

/** Keeps the push token that Firebase hands out and registers it on the server through KeyUpdateService. */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Utility.saveStringValueInSharedPrefrence(this, "@lanlalin:device_registration_fcm", token);
        startService(new Intent(this, KeyUpdateService.class));
    }
}

/*
 * Sets up process-wide services when the app starts and hands out dependencies and a static
 * context to the rest of the app. MultiDex is installed in attachBaseContext before onCreate runs.
 * onCreate then builds a Dagger object graph from a FingerprintModule, logs a launch event,
 * configures the shared image loader, stores the application context, starts ACRA crash reporting
 * (its report fields and HTTP PUT sender come from the class annotations), creates the music
 * notification channel, registers a network receiver and starts Firebase. Activities call inject()
 * to receive fields from the graph, and onConfigurationChanged re-applies a locale saved in shared
 * preferences.
 */
package net.lanlalin;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.ObjectGraph;

import java.util.Locale;

import net.lanlalin.fingerprint.FingerprintModule;
import net.lanlalin.utils.AdUpdateService;
import net.lanlalin.utils.NetworkChangeReceiver;
import net.lanlalin.utils.TELogsUpdateEngine;
import net.lanlalin.utils.Utility;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.sender.HttpSender;

@AcraCore(reportContent = {ReportField.APP_VERSION_CODE,ReportField.ANDROID_VERSION,ReportField.PHONE_MODEL,ReportField.CUSTOM_DATA,ReportField.STACK_TRACE,ReportField.LOGCAT})
@AcraHttpSender(uri = "https://logs.sample-host.example/putLogs.php",httpMethod = HttpSender.Method.PUT)
@Keep
public class TEApplication extends Application {
    // Holds the graph built by initObjectGraph; while it is null, inject() does nothing.
    @Keep
    private ObjectGraph mObjectGraph;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseApp mFirebaseApp;
    // Set in onCreate and read through getAppContext(); it stays null until that assignment runs.
    @Keep
    private static Context context;
    public static final String MUSIC_CHANNEL_ID = "temusicchannelid2";
    @Override
    public void onCreate() {
        Log.d("TEAPPLICATION", "onCreate: ");
        super.onCreate();
        initObjectGraph(new FingerprintModule(this));
        TELogsUpdateEngine.getInstance(getApplicationContext()).sendWatchmanLogsToServer("app","app_launch",System.currentTimeMillis(),null);
        TEApplication.initImageLoader(getApplicationContext());
        context = getApplicationContext();
        try {
            // Any exception from setting up crash reporting is caught and printed so the rest of
            // startup still runs.
            ACRA.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        createNotificationChannel();
        // From API 24 CONNECTIVITY_CHANGE no longer reaches the manifest's NetworkChangeReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mFirebaseApp = FirebaseApp.initializeApp(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void startAdUpdateService() {
        Intent intent = new Intent(getAppContext(), AdUpdateService.class);
        intent.putExtra("lanlalin@ad_type_to_check_for_update",4);
        startService(intent);
    }

    private void handleUncaughtException(Thread thread, Throwable throwable) {
        Utility.deleteDecreptedTrack(getApplicationContext());
    }
    private void createNotificationChannel(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel notificationChannel= new NotificationChannel(MUSIC_CHANNEL_ID, "Music Player Channel2",NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes notifications on this channel silent; Android keeps a channel's
            // sound as first created, so this only takes effect for a new channel ID.
            notificationChannel.setSound(null,null);
            NotificationManager notificationManager =(NotificationManager)getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    public static Context getAppContext() {
        return context;
    }

    /** A method to either initialize or reset the mObjectGraph */
    public void initObjectGraph(Object module) {
        // A null module resets the graph to null, after which inject() returns without touching
        // its target.
        mObjectGraph = (module != null) ? ObjectGraph.create(module) : null;
    }

    /** A convenience method to inject dependencies */
    public void inject(Object object) {
        // With no graph the target's @Inject fields are left as they are, e.g. null in
        // TermActivity.
        if (mObjectGraph == null) {
            return;
        }

        mObjectGraph.inject(object);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load during
        // startup on devices without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads through the static context set in onCreate; a null value means no locale was
        // chosen, and the current configuration is kept.
        String localeSelected = Utility.getStringValueFromSharedPrefernce(context,"@lanlalin:current_locale_selected");
        if(localeSelected != null) {
            Locale locale = new Locale(localeSelected);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            // Only the locale of the base context's resources is replaced; the whole stored string
            // is used as the language code, e.g. "fr" gives Locale("fr").
            getBaseContext().getResources().updateConfiguration(configuration,null);
        }
    }

    /*
    Universal Image loader init.
     */
    public static void initImageLoader(Context context) {
        // Keeps one decoded size per image in the memory cache and names disk-cache files by the
        // MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
        ImageLoader.getInstance().init(config);
    }
}

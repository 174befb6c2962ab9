package net.lanlalin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import it.sephiroth.android.library.tooltip.Tooltip;
import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.CommonUtilDialogParams;
import net.lanlalin.model.FullThumbnail;
import net.lanlalin.model.MovieAudioTrack;
import net.lanlalin.model.MovieCustomField;
import net.lanlalin.model.MoviePost;
import net.lanlalin.model.MovieUpdationReqFields;
import net.lanlalin.model.TheaterCustomField;
import net.lanlalin.model.TheaterPost;
import net.lanlalin.model.TheaterThumbnail;
import net.lanlalin.request.RequestProcessor;

/**
 * The app's static helpers: preferences, device state, the single common dialog, tooltips,
 * validation, dates, files, location, movie lists, blur and the tutorial's demo data.
 */
public class Utility {

    private static final String SF_KEY_ALIAS = "lanlalin:sf_key";
    private static final String PREBOOK_LIST_KEY = "@lanlalin:prebook_movie_key_list";
    private static final String SYNC_LIST_KEY = "@lanlalin:sync_movie_list_te";
    private static final String RINGER_KEY = "@lanlalin_user_previous_ringer_state";
    /** Host the tutorial's demo files are served from (TryTELanguageDownloadHelper rewrites it to http). */
    private static final String DEMO_HOST = "https://staging.example/te-video-download/tryte/";
    private static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    private static AlertDialog commonDialog;
    private static int dialogId;
    private static final HashMap<Integer, Tooltip.TooltipView> toolTips = new HashMap<Integer, Tooltip.TooltipView>();
    private static final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    // ---------------------------------------------------------------- shared preferences

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Null when the key is absent. */
    public static String getStringValueFromSharedPrefernce(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** A null value removes the key. */
    public static void saveStringValueInSharedPrefrence(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValueFromSharedPrefernce(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** The permission flags are written with saveBooleanValueInSharedPrefrence; a missing one is off. */
    public static boolean getBooleanForAuthValueFromSharedPrefernce(Context context, String key) {
        return getBooleanValueFromSharedPrefernce(context, key);
    }

    public static void saveBooleanValueInSharedPrefrence(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntValueFromSharedPrefernce(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveIntValueInSharedPrefrence(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongValueFromSharedPrefernce(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void saveLongValueInSharedPrefrence(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Like SharedPreferences.getFloat, a value stored under another type throws ClassCastException. */
    public static float getFloatValueFromSharedPrefernce(Context context, String key) {
        return prefs(context).getFloat(key, 0f);
    }

    public static void saveFloatValueInSharedPrefrence(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /** Doubles are kept as their raw long bits, so a missing key reads 0.0. */
    public static double getDoubleValueFromSharedPrefernce(Context context, String key) {
        return Double.longBitsToDouble(prefs(context).getLong(key, 0L));
    }

    public static void saveDoubleValueInSharedPrefrence(Context context, String key, double value) {
        prefs(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /** Stored as Base64; null when absent. */
    public static byte[] getByteArrayFromSharedPrefernce(Context context, String key) {
        String value = getStringValueFromSharedPrefernce(context, key);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public static void saveByteArrayInSharedPrefrence(Context context, String key, byte[] value) {
        saveStringValueInSharedPrefrence(context, key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    /**
     * AES-GCM with a key held in AndroidKeyStore (API 23+). The value is stored under the same key
     * in the plain preferences as Base64(iv + ciphertext), so a plain reset such as "NA" fails to
     * decrypt and throws.
     */
    public static String getEncryptedStringValueSF(Context context, String key) throws GeneralSecurityException {
        String stored = getStringValueFromSharedPrefernce(context, key);
        if (stored == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(stored, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        if (data.length <= 12) {
            throw new GeneralSecurityException("not an encrypted value: " + key);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, preferenceKey(), new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    public static void saveEncryptedStringValueSF(Context context, String key, String value) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, preferenceKey());
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] data = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, data, iv.length, sealed.length);
        saveStringValueInSharedPrefrence(context, key, Base64.encodeToString(data, Base64.NO_WRAP));
    }

    private static SecretKey preferenceKey() throws GeneralSecurityException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new GeneralSecurityException("AndroidKeyStore AES keys need API 23");
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        try {
            keyStore.load(null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        if (keyStore.containsAlias(SF_KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(SF_KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(SF_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    // ---------------------------------------------------------------- device id, state, services

    /** ANDROID_ID; when the device gives none, a random id made once and kept. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            id = getStringValueFromSharedPrefernce(context, "lanlalin:deviceID");
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                saveStringValueInSharedPrefrence(context, "lanlalin:deviceID", id);
            }
        }
        return id;
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static Intent batteryStatus(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Percent, or -1 when the battery state is unknown. */
    public static int getBatteryLevel(Context context) {
        Intent status = batteryStatus(context);
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static boolean isPhonePluggedIn(Context context) {
        Intent status = batteryStatus(context);
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** A test-keys build or an su binary in one of the usual places. */
    public static boolean isCurrentDeviceRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** [0] height and [1] width in pixels. */
    public static ArrayList<Integer> getScreenHeightAndWidth(Context context) {
        ArrayList<Integer> size = new ArrayList<Integer>();
        size.add(context.getResources().getDisplayMetrics().heightPixels);
        size.add(context.getResources().getDisplayMetrics().widthPixels);
        return size;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Dims the window while the synced track plays with the dim switch on; otherwise gives brightness back to the system. */
    public static void updateDeviceBrightness(final Activity activity) {
        final boolean dim = getBooleanValueFromSharedPrefernce(activity, "@lanlalin:is_dim_switch_on")
                && MusicService.mediaPlayer != null && MusicService.isPlaying();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.screenBrightness = dim ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                activity.getWindow().setAttributes(params);
            }
        });
    }

    /** Releases the camera that the sync helpers hold open to keep it from being used during playback. */
    public static void releaseCamera() {
        if (DemoSyncHelper.camera != null) {
            DemoSyncHelper.camera.release();
            DemoSyncHelper.camera = null;
        }
        if (TryTESyncHelper.camera != null) {
            TryTESyncHelper.camera.release();
            TryTESyncHelper.camera = null;
        }
    }

    /** Puts back the ringer mode saved before sync; nothing is changed when none was saved. */
    public static void restoreRingerState(Context context) {
        if (!prefs(context).contains(RINGER_KEY)) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            audioManager.setRingerMode(getIntValueFromSharedPrefernce(context, RINGER_KEY));
        } catch (SecurityException e) {
            // Leaving do-not-disturb needs notification policy access from N on.
        }
    }

    public static void setAudioFocusLsitener(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void releaseAudioFocusListner(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
    }

    /** Hands a status log to LogUpdateService, which sends it and then retries stored logs. */
    public static void startLogUpdateService(Context context, String log, boolean checkRecording) {
        Intent intent = new Intent(context, LogUpdateService.class);
        intent.putExtra("log_val", log);
        intent.putExtra("te_check_recording", checkRecording);
        context.startService(intent);
    }

    public static void startStopLogUpdateService(Context context, String log, boolean checkRecording) {
        startLogUpdateService(context, log, checkRecording);
    }

    private static PendingIntent geoFenceIntent(Context context, String fingerprintFilePath) {
        Intent intent = new Intent(context, GeoFenceAlarmReceiver.class);
        intent.setAction(GeoFenceAlarmReceiver.ACTION);
        if (fingerprintFilePath != null) {
            intent.putExtra("FINGER_PRINT_FILE", fingerprintFilePath);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, GeoFenceAlarmReceiver.REQUEST_CODE, intent, flags);
    }

    /** Re-checks the sync every GEOFENCE_CHECK_INTERVAL through GeoFenceAlarmReceiver. */
    public static void scheduleGeoFenceCheckAlarm(Context context, String fingerprintFilePath) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + GeoFenceAlarmReceiver.GEOFENCE_CHECK_INTERVAL,
                GeoFenceAlarmReceiver.GEOFENCE_CHECK_INTERVAL, geoFenceIntent(context, fingerprintFilePath));
    }

    public static void stopGeoFenceCheck(Context context) {
        PendingIntent pendingIntent = geoFenceIntent(context, null);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    // ---------------------------------------------------------------- dialogs and tooltips

    /**
     * Shows the one common dialog, replacing any that is showing. The buttons do not dismiss it:
     * they report to the listener, which calls dismissCommonUtilDialog. A null negative text gives
     * a single button.
     */
    public static void openCommonUtilDialog(CommonUtilDialogParams params) {
        final Context context = params.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissCommonUtilDialog(context);
        final CustomUtilDialogListener listener = params.getListener();
        final int id = params.getId();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(params.getTitle())
                .setMessage(params.getMessage())
                .setCancelable(false)
                .setPositiveButton(params.getPositiveBtnText(), null);
        if (params.getNegativeBtnText() != null) {
            builder.setNegativeButton(params.getNegativeBtnText(), null);
        }
        AlertDialog dialog = builder.create();
        commonDialog = dialog;
        dialogId = id;
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(id, "");
                } else {
                    dismissCommonUtilDialog(context);
                }
            }
        });
        if (params.getNegativeBtnText() != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeClick(id);
                    } else {
                        dismissCommonUtilDialog(context);
                    }
                }
            });
        }
    }

    /** A one-button alert through the common dialog; it reports id 9000. */
    public static void alertDialog(String title, String message, Context activity, CustomUtilDialogListener listener) {
        CommonUtilDialogParams params = new CommonUtilDialogParams();
        params.setContext(activity);
        params.setTitle(title);
        params.setMessage(message);
        params.setListener(listener);
        params.setPositiveBtnText(activity.getResources().getString(R.string.ok));
        params.setNegativeBtnText(null);
        params.setId(9000);
        openCommonUtilDialog(params);
    }

    public static void dismissCommonUtilDialog(Context context) {
        if (commonDialog != null) {
            try {
                if (commonDialog.isShowing()) {
                    commonDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
            commonDialog = null;
        }
    }

    public static boolean isCommonUtilDialogShowing() {
        return commonDialog != null && commonDialog.isShowing();
    }

    public static int getDialogId() {
        return dialogId;
    }

    public static void enablePositiveBtn(Context context) {
        if (commonDialog != null && commonDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            commonDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /** Shows a tooltip kept by id, so that it can be hidden or asked about without a Context. */
    public static void showToolTip(Context context, View anchor, String text, int id, Tooltip.Gravity gravity) {
        hideToolTip(id);
        Tooltip.TooltipView tooltip = Tooltip.make(context, new Tooltip.Builder(id).anchor(anchor, gravity).text(text).build());
        toolTips.put(id, tooltip);
        tooltip.show();
    }

    public static void hideToolTip(int id) {
        Tooltip.TooltipView tooltip = toolTips.remove(id);
        if (tooltip != null) {
            tooltip.hide();
        }
    }

    public static boolean isToolTipShowing(int id) {
        Tooltip.TooltipView tooltip = toolTips.get(id);
        return tooltip != null && tooltip.isShown();
    }

    public static void addViewClickedEffect(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.4f, 1f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /** Makes the view swallow every touch, so nothing under an overlay can be pressed. */
    public static void enableTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public static CharSequence makeSomeTextsBold(String text, String boldPart) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = boldPart == null || boldPart.length() == 0 ? -1 : text.indexOf(boldPart);
        if (start >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldPart.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    // ---------------------------------------------------------------- validation and strings

    public static boolean checkStringNotNull(String text) {
        return text != null && text.length() >= 1;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkIsValidEmail(String email) {
        return isValidEmail(email);
    }

    public static String getTwoDigitAfterDecimal(String number) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    // ---------------------------------------------------------------- dates and times

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String convertInTimeFormat(String millis) {
        long total;
        try {
            total = Math.max(0L, Long.parseLong(millis.trim())) / 1000;
        } catch (NumberFormatException e) {
            total = 0;
        }
        long hours = total / 3600, minutes = total % 3600 / 60, seconds = total % 60;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** "19", "30" gives "7:30 PM". */
    public static String getShowTimingFormat(String hours, String minutes) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
            return format("h:mm a", calendar.getTimeInMillis());
        } catch (NumberFormatException e) {
            return hours + ":" + minutes;
        }
    }

    /** A show time in the form the server sends show times in. */
    public static String showtimeStamp(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** A log time stamp, to the millisecond. */
    public static String timeStamp(long millis) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", millis);
    }

    /** The comment date of a review, in the form the comments come back in. */
    public static String getReviewDate(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** True for a release date (yyyyMMdd) within the last seven days. */
    public static boolean isMovieNew(Context context, String releaseDate) {
        if (releaseDate == null) {
            return false;
        }
        try {
            Date released = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(releaseDate);
            long age = System.currentTimeMillis() - released.getTime();
            return age >= 0 && age <= 7L * 24 * 60 * 60 * 1000;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** The movie's recording length in ms: its sync_time (seconds) when set, else 15 s. */
    public static int getTimeToSync(Context context, long movieId) {
        int seconds = DBStore.getInstance(context).getSyncTimeForMovie(movieId);
        return seconds > 0 ? seconds * 1000 : 15000;
    }

    // ---------------------------------------------------------------- files, decryption, checksums

    public static void deleteAudioFromDevice(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Deletes every decrypted track that MusicService wrote under files/obk/tex. */
    public static void deleteDecreptedTrack(Context context) {
        File[] files = new File(context.getFilesDir(), "obk/tex").listFiles();
        if (files != null) {
            for (File file : files) {
                deleteAudioFromDevice(file);
            }
        }
    }

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String getMD5Checksum(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The hex key and IV strings of the server's AES replies, as bytes. */
    public static byte[] getUpdateContent(String hex) {
        return RequestProcessor.hexToBytes(hex);
    }

    /** True when internal storage has room for both remote files (sizes from a HEAD request). */
    public static boolean checkInternalStorage(String mp3Url, String fpiUrl) {
        return new android.os.StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() > remoteSize(mp3Url) + remoteSize(fpiUrl);
    }

    private static long remoteSize(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            long length = connection.getContentLength();
            connection.disconnect();
            return Math.max(0L, length);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Decrypts the file that DownloadManager fetched (its local file:// URI) into
     * files/&lt;targetName&gt; through CustomViewDataHelper, then removes the downloaded copy.
     */
    public static void updateContentValue(Context context, String downloadedFileUri, String targetName) {
        String source = downloadedFileUri.startsWith("file:") ? Uri.parse(downloadedFileUri).getPath() : downloadedFileUri;
        String target = context.getFilesDir().getAbsolutePath() + "/" + targetName;
        try {
            new CustomViewDataHelper().dFileUpdate(source, target);
            deleteAudioFromDevice(new File(source));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The dial code for a country ISO code, from the downloaded list or else the bundled one. */
    public static String getProperty(String countryIso, Context context) throws IOException {
        Properties properties = new Properties();
        File latest = new File(context.getFilesDir(), "infolatest.properties");
        InputStream in = latest.exists() ? new FileInputStream(latest) : context.getAssets().open("infonew.properties");
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties.getProperty(countryIso.toLowerCase(Locale.US));
    }

    // ---------------------------------------------------------------- location

    /** The newest last-known fix of any provider (within two minutes, the more accurate one); null when none. */
    public static Location getBestLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                long newer = best == null ? Long.MAX_VALUE : location.getTime() - best.getTime();
                if (newer > 120000 || (newer > -120000 && location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no location permission
            } catch (IllegalArgumentException e) {
                // provider went away
            }
        }
        return best;
    }

    /** Metres from the location to where the movie was synced, or else to its theater; 0 when neither is known. */
    public static float compareDistance(MoviePost post, Location location) {
        double lat = post.getSynLatitude(), lng = post.getSyncLongitude();
        if (lat == 0 && lng == 0) {
            try {
                lat = Double.parseDouble(post.getTheaterLat());
                lng = Double.parseDouble(post.getTheaterLong());
            } catch (Exception e) {
                return 0f;
            }
        }
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }

    // ---------------------------------------------------------------- movie lists

    private static boolean isInList(Context context, String key, long movieId) {
        String list = getStringValueFromSharedPrefernce(context, key);
        return list != null && ("," + list + ",").contains("," + movieId + ",");
    }

    private static void addToList(Context context, String key, long movieId) {
        if (!isInList(context, key, movieId)) {
            String list = getStringValueFromSharedPrefernce(context, key);
            saveStringValueInSharedPrefrence(context, key, list == null || list.length() == 0 ? "" + movieId : list + "," + movieId);
        }
    }

    public static void addMovieInPreBook(Context context, long movieId) {
        addToList(context, PREBOOK_LIST_KEY, movieId);
    }

    public static boolean isMoviePreBooked(Context context, long movieId) {
        return isInList(context, PREBOOK_LIST_KEY, movieId);
    }

    public static void addMovieInSyncList(Context context, long movieId) {
        addToList(context, SYNC_LIST_KEY, movieId);
    }

    public static boolean isMovieSycned(Context context, long movieId) {
        return isInList(context, SYNC_LIST_KEY, movieId);
    }

    public static boolean isMovieDownloading(Context context, long movieId) {
        return DBStore.getInstance(context).isMovieDownloading(movieId);
    }

    /**
     * Applies the file change that a content update queued while the movie was playing
     * (mvoie_to_update_after_pn) and deletes the replaced file. Returns the id of the movie
     * updated, or -1 when nothing was waiting or the change was queued again.
     */
    public static long updateDownloadedMovieForPN(Context context) {
        DBStore store = DBStore.getInstance(context);
        MovieUpdationReqFields request = store.getMovieToUpdateAfterPN();
        if (request == null) {
            return -1;
        }
        store.clearMovieToUpdateAfterPNTable();
        String type = request.getAudioTypeChange() == null ? "" : request.getAudioTypeChange().toLowerCase(Locale.US);
        boolean updated;
        if (type.contains("srt") || type.contains("subtitle")) {
            updated = store.updateSubtitleTrack(request, context);
        } else if (type.contains("fpi") || type.contains("index")) {
            updated = store.updateFpiTrack(request, context);
        } else {
            updated = store.updateNativeTrack(request, context);
        }
        if (!updated) {
            return -1;
        }
        if (request.getOldFilePathToDelete() != null) {
            deleteAudioFromDevice(new File(request.getOldFilePathToDelete()));
        }
        return request.getMovieId();
    }

    public static void addLogs(Context context, String tag, String message) {
        Logger.log(tag, message, Logger.LogLevel.LOGGING_LEVEL_DEBUG);
    }

    // ---------------------------------------------------------------- images

    /** A soft blur of a quarter-size copy, for screen backgrounds. */
    public static Bitmap createHomeBlur(Context context, Bitmap source) {
        int w = Math.max(1, source.getWidth() / 4), h = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h], work = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, work, w, h, 6, true);
            boxBlur(work, pixels, w, h, 6, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    public static Bitmap createProfileBlur(Context context, Bitmap source) {
        return createHomeBlur(context, source);
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int length = horizontal ? w : h, lines = horizontal ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    // ---------------------------------------------------------------- tutorial demo data

    /** The three demo movies of the tutorial, each with one Spanish track on the demo host. */
    public static ArrayList<MoviePost> getMoviePostData(Context context) {
        String[] titles = {"The Long Night", "Summer Road", "City of Lights"};
        ArrayList<MoviePost> posts = new ArrayList<MoviePost>();
        for (int i = 0; i < titles.length; i++) {
            MovieAudioTrack track = new MovieAudioTrack();
            track.setLanguage("Spanish");
            track.setLanguage_label("Spanish");
            track.setTrack(DEMO_HOST + "demo_track_es.mp3");
            ArrayList<MovieAudioTrack> tracks = new ArrayList<MovieAudioTrack>();
            tracks.add(track);
            MovieCustomField fields = new MovieCustomField();
            fields.setAudio_tracks(tracks);
            FullThumbnail full = new FullThumbnail();
            full.setUrl(DEMO_HOST + "poster_" + (i + 1) + ".jpg");
            TheaterThumbnail thumbnail = new TheaterThumbnail();
            thumbnail.setFull(full);
            MoviePost post = new MoviePost();
            post.setId(100001 + i);
            post.setTitle(titles[i]);
            post.setCustom_fields(fields);
            post.setThumbnail_images(thumbnail);
            post.setMovieDownloadedLanguage("es");
            post.setMovieDownloadedLanguageLabel("Spanish");
            post.setIs_anywhere(true);
            posts.add(post);
        }
        return posts;
    }

    /** The tutorial's one theater, where the demo movies play at any time. */
    public static ArrayList<TheaterPost> getTheaterPostData() {
        TheaterCustomField fields = new TheaterCustomField();
        fields.setFormatted_address("Anywhere you are");
        fields.setIs_anywhere(true);
        TheaterPost theater = new TheaterPost();
        theater.setId(100001);
        theater.setTitle("Demo Theater");
        theater.setCustom_fields(fields);
        ArrayList<TheaterPost> theaters = new ArrayList<TheaterPost>();
        theaters.add(theater);
        return theaters;
    }
}

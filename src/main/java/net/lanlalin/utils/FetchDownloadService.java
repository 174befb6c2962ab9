/*
 * Foreground service that downloads one movie's track file, its fpi file and, when given, a
 * sync-voice file as one Fetch group, showing group progress in a notification. onStartCommand
 * reads a FetchDownloadModel, queues the requests and registers the service as listener; the group
 * callbacks then record each finished file in preferences and, once all required files are done,
 * set te_is_movie_download_completed and stop the service. The completion flags, the notification
 * builder and the Fetch instance are fields shared by onStartCommand and the callbacks, so the
 * callbacks rely on a start having built them. A start carrying the cancel action, a failure, a
 * cancellation or too many queue events tears the downloads down instead.
 */
package net.lanlalin.utils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchGroup;
import com.tonyodev.fetch2.FetchGroupListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import net.lanlalin.R;
import net.lanlalin.db.DBStore;
import net.lanlalin.model.FetchDownloadModel;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FetchDownloadService extends Service implements FetchGroupListener {

    private static final String TAG = FetchDownloadService.class.getSimpleName();
    private NotificationCompat.Builder notification;
    private FetchDownloadModel fetchDownloadModel;
    /**
     * Copied from the FetchDownloadModel extra; when the extra is missing they keep whatever a
     * previous start set.
     */
    private String newMp3Url, newFpiUrl, title, secondTitle, syncVoiceTitle, syncVoiceUrl, trackLanguageCode, trackName;
    private long movieId;
    /**
     * Percentage scale for the notification bar, matching the 0 to 100 range of group progress.
     */
    private int progressMax = 100;
    private NotificationManager manager;
    private Fetch fetchDownloader;
    private FetchConfiguration fetchConfiguration;
    /**
     * True only when a sync-voice request was queued, which makes completion wait for a third
     * file.
     */
    private boolean isSyncVoiceAvailable = false;

    /**
     * These three flags are only ever set to true, in onCompleted, and together decide when the
     * movie counts as downloaded.
     */
    private boolean isTrackDownloaded = false;
    private boolean isFpiDownloaded = false;
    private boolean isSyncVoiceDownloaded = false;
    /**
     * Static, so the id of the movie most recently started stays readable outside this instance.
     */
    public static long  globalMovieId = 0L;
    /**
     * Counts every onQueued callback for any request in the group; passing 10 aborts the whole
     * download.
     */
    public int queueCounter=0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The cancel action stops everything; on a fresh instance with no Fetch yet, it only
            // stops the service.
            if(intent.getAction() != null &&  "te_cancel_downloading_content".equals(intent.getAction()))
            {
                if (fetchDownloader != null) {
                    fetchDownloader.cancelAll();
                    fetchDownloader.deleteAll();
                    fetchDownloader.removeListener(this);
                }
                stopForeground(true);
                stopSelf();
            }
            else
            {
                // A null intent makes getAction throw NullPointerException, which the catch below
                // turns into a teardown.
                fetchDownloadModel = intent.getParcelableExtra("FETCHDOWNLOADMODEL");

                if (fetchDownloadModel != null) {
                    title = fetchDownloadModel.getTrackTitle();
                    newMp3Url = fetchDownloadModel.getTrackUrl();
                    secondTitle = fetchDownloadModel.getFpiTitle();
                    newFpiUrl = fetchDownloadModel.getFpiUrl();
                    trackName = fetchDownloadModel.getMovieInDownloadName();
                    movieId = fetchDownloadModel.getMovieInDownloadMovieID();
                    globalMovieId = movieId;
                    trackLanguageCode = fetchDownloadModel.getMovieInDownloadLanguage();
                    syncVoiceTitle = fetchDownloadModel.getSyncVoiceTitle();
                    syncVoiceUrl = fetchDownloadModel.getSyncVoiceUrl();
                }

                Log.d(TAG, "track url" + newMp3Url);
                Log.d(TAG, "fpi url" + newFpiUrl);
                Log.d(TAG, "track title" + title);
                Log.d(TAG, "fpi title" + secondTitle);
                Log.d(TAG, "sync voice title" + syncVoiceTitle);
                Log.d(TAG, "sync voice url" + syncVoiceUrl);

                // Connect and read each time out after 20 seconds.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(20, TimeUnit.SECONDS)
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .build();
                // Up to 10 parallel downloads, retry when the network returns, progress every
                // second and at most 10 automatic retries.
                fetchConfiguration = new FetchConfiguration.Builder(getApplicationContext())
                        .setDownloadConcurrentLimit(10)
                        .setHttpDownloader(new OkHttpDownloader(okHttpClient))
                        .enableRetryOnNetworkGain(true)
                        .setProgressReportingInterval(1000) /* time: milliseconds */
                        .setAutoRetryMaxAttempts(10)
                        .build();

                fetchDownloader = Fetch.Impl.getInstance(fetchConfiguration);

                // One directory per movie named by its id times 3, e.g. movie 7 gives
                // filesDir/obk/21; mkdirs also creates obk if needed.
                String directoryPath = getFilesDir().getPath() + "/obk/" + (movieId * 3);
                File f = new File(directoryPath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // Target path is the directory path joined directly to the title; identifier 1233
                // marks the track, 1234 the fpi and 1235 the sync voice, which is how onCompleted
                // and onProgress tell them apart.
                Request request = new Request(newMp3Url, f.getPath() + title);
                request.setPriority(Priority.HIGH);
                request.setNetworkType(NetworkType.ALL);
                request.setIdentifier(1233);

                Request request1 = new Request(newFpiUrl, f.getPath() + secondTitle);
                request1.setPriority(Priority.HIGH);
                request1.setNetworkType(NetworkType.ALL);
                request1.setIdentifier(1234);

                // Group id is the sum of the two request ids and is shared by every request, so
                // the group progress and callbacks cover all of them.
                int groupId = request.getId() + request1.getId();

                request.setGroupId(groupId);
                request1.setGroupId(groupId);

                List<Request> requests = new ArrayList<>();

                requests.add(request);
                requests.add(request1);

                // Sync voice is queued only when both its URL and title are present; it is saved
                // under filesDir directly, not in the movie directory.
                if (syncVoiceUrl != null && syncVoiceTitle != null) {
                    File deleteFile = new File(getFilesDir().getPath() + syncVoiceTitle);
                    // File.length is 0 for a missing file, so only an existing non-empty file is
                    // deleted before the new download.
                    if (deleteFile.length() > 0) {
                        Utility.deleteAudioFromDevice(deleteFile);
                    }

                    Request request2 = new Request(syncVoiceUrl, getFilesDir().getPath() + syncVoiceTitle);
                    request2.setPriority(Priority.HIGH);
                    request2.setNetworkType(NetworkType.ALL);
                    request2.setIdentifier(1235);
                    request2.setGroupId(groupId);

                    requests.add(request2);
                    isSyncVoiceAvailable = true;
                }

                // The callback receives a list of request and error pairs and does nothing with
                // it.
                fetchDownloader.enqueue(requests, new Func<List<Pair<Request, Error>>>() {
                    @Override
                    public void call(@NotNull List<Pair<Request, Error>> list) {
                    }
                });

                fetchDownloader.addListener(this);

                // Title is the movie name and the bar starts at 0 of 100; onProgress fills in the
                // time left.
                notification = new NotificationCompat.Builder(this, "temusicchannelid2")
                        .setContentTitle(trackName)
                        .setContentText("")
                        .setProgress(progressMax, 0, false)
                        .setSmallIcon(R.drawable.logo_te_large);
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1122 is reused by onProgress so updates replace this foreground notification.
                startForeground(1122, notification.build());
            }

        } catch (NullPointerException e) {
            if (fetchDownloader != null) {
                fetchDownloader.cancelAll();
                fetchDownloader.deleteAll();
                fetchDownloader.removeListener(this);
            }
            fetchDownloadModel = null;
            stopForeground(true);
            stopSelf();
        }

        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return START_NOT_STICKY;
    }


    @Override
    public void onAdded(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {
        Log.d(TAG, "onAdded: " + download.getIdentifier());
    }

    @Override
    public void onCancelled(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {
        // A cancellation of any one download cancels and deletes the whole group and ends the
        // service.
        if (fetchDownloader != null) {
            fetchDownloader.cancelAll();
            fetchDownloader.deleteAll();
            fetchDownloader.removeListener(this);
        }
        stopSelf();
    }

    @Override
    public void onCompleted(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {

        // Keys combine movie id and language, e.g. movie 7 in "en" gives
        // is_sync_voice_available_7_en and sync_voice_file_uri_7_en.
        if (download.getIdentifier() == 1235 && download.getStatus() == Status.COMPLETED) {
            isSyncVoiceDownloaded = true;
            Log.d(TAG, "SYNCVOICEDOWNLOADED");
            Utility.saveBooleanValueInSharedPrefrence(this, "is_sync_voice_available_" + movieId + "_" + trackLanguageCode, true);
            Utility.saveStringValueInSharedPrefrence(this, "sync_voice_file_uri_" + movieId + "_" + trackLanguageCode, getFilesDir().getPath() + syncVoiceTitle);

        }

        // Track and fpi locations are stored encrypted under the keys DownloadBroadcastReceiver
        // also writes and clears.
        if (download.getIdentifier() == 1233 && download.getStatus() == Status.COMPLETED) {
            isTrackDownloaded = true;
            Log.d(TAG, "TRACKDOWNLOADED");
            try {
                Utility.saveEncryptedStringValueSF(this, "track_download_file_uri", download.getFileUri().toString());
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        } else if (download.getIdentifier() == 1234 && download.getStatus() == Status.COMPLETED) {
            isFpiDownloaded = true;
            Log.d(TAG, "FPIDOWNLOADED");
            try {
                Utility.saveEncryptedStringValueSF(this, "fpi_download_file_uri", download.getFileUri().toString());
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }

        // Completions can arrive in any order, so each call rechecks the flags: without sync
        // voice, track and fpi suffice; with it, all three are needed.
        if (isTrackDownloaded && isFpiDownloaded && !isSyncVoiceAvailable) {

            Utility.saveIntValueInSharedPrefrence(FetchDownloadService.this, "te_is_movie_download_completed", 1);
            fetchDownloadModel = null;
            stopSelf();

        } else if (isTrackDownloaded && isFpiDownloaded && isSyncVoiceDownloaded) {

            Utility.saveIntValueInSharedPrefrence(FetchDownloadService.this, "te_is_movie_download_completed", 1);
            fetchDownloadModel = null;
            stopSelf();
        }
    }

    @Override
    public void onDeleted(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onDeleted: ");
    }

    @Override
    public void onDownloadBlockUpdated(int i, @NotNull Download download, @NotNull DownloadBlock downloadBlock, int i1, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onDownloadBlockUpdated: ");
    }

    /**
     * Records and shows the failure, then cancels the remaining downloads and ends the service.
     */
    @Override
    public void onError(int i, @NotNull Download download, @NotNull Error error, @Nullable Throwable throwable, @NotNull FetchGroup fetchGroup) {
        Toast.makeText(this, "Download Failed ! ", Toast.LENGTH_SHORT).show();
        Utility.saveBooleanValueInSharedPrefrence(this, "te_is_error_in_downloading", true);
        Log.d("MYNEWDOWNLOADLOGS", "onError: ");
        if (fetchDownloader != null) {
            fetchDownloader.cancelAll();
            fetchDownloader.removeListener(this);
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onPaused(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onPaused: ");
    }

    @Override
    public void onProgress(int i, @NotNull Download download, long etaInMilliSeconds, long totalDownloadedBytes, @NotNull FetchGroup fetchGroup) {
        // Progress of the whole group from 0 to 100, not of the single download that reported.
        int groupDownloadingPercentage = fetchGroup.getGroupDownloadProgress();

        // Only the track download sets the time-left text; a non-positive ETA keeps the previous
        // text.
        if (download.getIdentifier() == 1233) {
            if (etaInMilliSeconds > 0) {

                Log.d(TAG, "Total time is greater:::" + etaInMilliSeconds);
                long totalTime = TimeUnit.MILLISECONDS.toSeconds(etaInMilliSeconds);

                // E.g. 45000 ms gives "45 sec left"; 150000 ms is 150 seconds, so toMinutes
                // truncates it to "2 min left".
                if (totalTime < 60) {
                    notification.setContentText((TimeUnit.MILLISECONDS.toSeconds(etaInMilliSeconds)) + " sec left");
                } else {
                    notification.setContentText((TimeUnit.MILLISECONDS.toMinutes(etaInMilliSeconds)) + " min left");
                }

            }
        }
        notification.setProgress(progressMax, groupDownloadingPercentage, false);
        // Same id as startForeground, so the foreground notification is updated in place.
        manager.notify(1122, notification.build());

        // Latest group percentage saved so other code can read progress without a listener.
        Utility.saveIntValueInSharedPrefrence(this, "te_movie_download_current_progress", groupDownloadingPercentage);
    }

    @Override
    public void onQueued(int i, @NotNull Download download, boolean b, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onQueued: " + queueCounter);
        queueCounter++;
        // The 11th queue event removes the movie's downloading row, broadcasts
        // net.lanlalin.MOVIE_DELETED with "@te_show_msg" set, and tears the downloads down.
        if(queueCounter>10)
        {
            DBStore.getInstance(getApplicationContext()).deleteDownlodingFromTable(movieId);
            Intent deleteBroadcast = new Intent("net.lanlalin.MOVIE_DELETED");
            deleteBroadcast.putExtra("@te_show_msg",true);
            sendBroadcast(deleteBroadcast);
            if (fetchDownloader != null) {
                fetchDownloader.cancelAll();
                fetchDownloader.deleteAll();
                fetchDownloader.removeListener(this);
            }
            stopSelf();
        }
    }

    @Override
    public void onRemoved(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onRemoved: ");
    }

    @Override
    public void onResumed(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onResumed: ");
    }

    @Override
    public void onStarted(int i, @NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i1, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onStarted: ");
    }

    @Override
    public void onWaitingNetwork(int i, @NotNull Download download, @NotNull FetchGroup fetchGroup) {
        Log.d("MYNEWDOWNLOADLOGS", "onWaitingNetwork: ");
    }

    /**
     * Callbacks for single downloads without group data; only onAdded and onCancelled log, the
     * rest do nothing.
     */
    @Override
    public void onAdded(@NotNull Download download) {
        Log.d("MYNEWDOWNLOADLOGS", "onAdded: ");
    }

    @Override
    public void onCancelled(@NotNull Download download) {
        Log.d("MYNEWDOWNLOADLOGS", "onCancelled: ");
    }

    @Override
    public void onCompleted(@NotNull Download download) {

    }

    @Override
    public void onDeleted(@NotNull Download download) {

    }

    @Override
    public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {

    }

    @Override
    public void onError(@NotNull Download download, @NotNull Error error, @Nullable Throwable throwable) {

    }

    @Override
    public void onPaused(@NotNull Download download) {

    }

    @Override
    public void onProgress(@NotNull Download download, long l, long l1) {

    }

    @Override
    public void onQueued(@NotNull Download download, boolean b) {

    }

    @Override
    public void onRemoved(@NotNull Download download) {

    }

    @Override
    public void onResumed(@NotNull Download download) {

    }

    @Override
    public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {

    }

    @Override
    public void onWaitingNetwork(@NotNull Download download) {

    }

    /**
     * The null check covers a service destroyed before any start built a Fetch instance; otherwise
     * the listener is removed and the instance closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy is called ");
        if (fetchDownloader != null) {
            fetchDownloadModel = null;
            fetchDownloader.removeListener(FetchDownloadService.this);
            fetchDownloader.close();
        }
    }
}

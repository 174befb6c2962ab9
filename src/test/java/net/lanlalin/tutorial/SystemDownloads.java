package net.lanlalin.tutorial;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The system's DownloadManager, which Robolectric only records: a queued file is fetched into its
 * destination (unless the network is stalled, when it stays running), ids start at 1, and queries
 * answer with the columns the system fills.
 */
@Implements(DownloadManager.class)
public class SystemDownloads {
    static boolean stalled;
    /** id to status, bytes so far, total bytes, local URI. */
    public static final Map<Long, Object[]> downloads = new ConcurrentHashMap<>();
    private static long lastId;

    @Resetter
    public static void reset() {
        stalled = false;
        downloads.clear();
        lastId = 0;
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(request);
        Uri to = r.getDestination();
        Object[] row = {DownloadManager.STATUS_RUNNING, 0L, 1L << 20, to.toString()};
        if (!stalled) {
            try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                long size = Files.copy(in, Paths.get(to.getPath()), StandardCopyOption.REPLACE_EXISTING);
                row = new Object[]{DownloadManager.STATUS_SUCCESSFUL, size, size, to.toString()};
            } catch (Exception e) {
                row[0] = DownloadManager.STATUS_FAILED;
            }
        }
        downloads.put(++lastId, row);
        return lastId;
    }

    @Implementation
    protected int remove(long... ids) {
        int n = 0;
        for (long id : ids) if (downloads.remove(id) != null) n++;
        return n;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor c = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_URI});
        for (long id : ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds()) {
            Object[] row = downloads.get(id);
            if (row != null) c.addRow(new Object[]{id, row[0], 0, row[1], row[2], row[3]});
        }
        return c;
    }
}

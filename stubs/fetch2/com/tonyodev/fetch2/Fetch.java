// Stand-in for com.tonyodev.fetch2.Fetch (Fetch 3.x): downloads requests with okhttp3 on background threads and
// reports to the listeners on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Fetch {
    private static Fetch shared;
    private final FetchConfiguration config;
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private boolean closed;

    private interface Event {
        void send(FetchListener l, FetchGroupListener g, int groupId, FetchGroup group);
    }

    private Fetch(FetchConfiguration config) {
        this.config = config;
        executor = Executors.newFixedThreadPool(Math.max(1, config.concurrentLimit));
    }

    public static class Impl {
        /** The open instance is shared, so its downloads and listeners outlive the caller until close(). */
        public static Fetch getInstance(FetchConfiguration config) {
            synchronized (Fetch.class) {
                if (shared == null || shared.closed) {
                    shared = new Fetch(config);
                }
                return shared;
            }
        }
    }

    public Fetch addListener(FetchListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    public Fetch enqueue(List<Request> requests, final Func<List<Pair<Request, Error>>> func) {
        final List<Pair<Request, Error>> result = new ArrayList<>();
        for (Request request : requests) {
            final Download d = new Download(request);
            synchronized (this) {
                Download old = downloads.get(request.getId());
                if (old != null && (old.status == Status.QUEUED || old.status == Status.DOWNLOADING)) {
                    result.add(new Pair<>(request, Error.NONE));
                    continue;
                }
                downloads.put(request.getId(), d);
            }
            result.add(new Pair<>(request, Error.NONE));
            post(d, (l, g, id, group) -> {
                l.onAdded(d);
                if (g != null) g.onAdded(id, d, group);
            });
            queued(d);
        }
        if (func != null) {
            main.post(() -> func.call(result));
        }
        return this;
    }

    public Fetch cancelAll() {
        for (Download d : stop(Status.CANCELLED)) {
            post(d, (l, g, id, group) -> {
                l.onCancelled(d);
                if (g != null) g.onCancelled(id, d, group);
            });
        }
        return this;
    }

    public Fetch deleteAll() {
        List<Download> all;
        synchronized (this) {
            stop(Status.DELETED);
            all = new ArrayList<>(downloads.values());
            downloads.clear();
        }
        for (Download d : all) {
            d.status = Status.DELETED;
            new File(d.request.file).delete();
            post(d, (l, g, id, group) -> {
                l.onDeleted(d);
                if (g != null) g.onDeleted(id, d, group);
            });
        }
        return this;
    }

    public void close() {
        synchronized (this) {
            closed = true;
            stop(Status.CANCELLED);
        }
        listeners.clear();
        executor.shutdownNow();
    }

    private synchronized List<Download> stop(Status status) {
        List<Download> stopped = new ArrayList<>();
        for (Download d : downloads.values()) {
            if (d.status == Status.QUEUED || d.status == Status.DOWNLOADING) {
                d.status = status;
                if (d.call != null) d.call.cancel();
                stopped.add(d);
            }
        }
        return stopped;
    }

    private synchronized boolean move(Download d, Status from, Status to) {
        if (d.status != from) return false;
        d.status = to;
        return true;
    }

    private void queued(final Download d) {
        post(d, (l, g, id, group) -> {
            l.onQueued(d, false);
            if (g != null) g.onQueued(id, d, false, group);
        });
        executor.execute(() -> run(d));
    }

    private void run(final Download d) {
        if (!move(d, Status.QUEUED, Status.DOWNLOADING)) return;
        final List<DownloadBlock> blocks = Collections.emptyList();
        post(d, (l, g, id, group) -> {
            l.onStarted(d, blocks, 1);
            if (g != null) g.onStarted(id, d, blocks, 1, group);
        });
        File file = new File(d.request.file);
        Error error = null;
        Throwable cause = null;
        boolean retry = false;
        try {
            d.call = config.downloader.newCall(d.request.url);
            if (d.status != Status.DOWNLOADING) d.call.cancel();
            try (Response response = d.call.execute()) {
                if (!response.isSuccessful()) {
                    error = Error.REQUEST_NOT_SUCCESSFUL;
                } else {
                    write(d, response.body(), file);
                }
            }
        } catch (IOException e) {
            error = e instanceof SocketTimeoutException ? Error.CONNECTION_TIMED_OUT : Error.UNKNOWN;
            cause = e;
            retry = true;
        } catch (RuntimeException e) {
            error = Error.UNKNOWN;
            cause = e;
        }
        if (d.status == Status.DELETED) {
            file.delete();
        } else if (error == null) {
            if (move(d, Status.DOWNLOADING, Status.COMPLETED)) {
                post(d, (l, g, id, group) -> {
                    l.onCompleted(d);
                    if (g != null) g.onCompleted(id, d, group);
                });
            }
        } else if (retry && d.attempts++ < config.autoRetryMaxAttempts) {
            if (move(d, Status.DOWNLOADING, Status.QUEUED)) queued(d);
        } else if (move(d, Status.DOWNLOADING, Status.FAILED)) {
            final Error e = error;
            final Throwable t = cause;
            post(d, (l, g, id, group) -> {
                l.onError(d, e, t);
                if (g != null) g.onError(id, d, e, t, group);
            });
        }
    }

    private void write(final Download d, ResponseBody body, File file) throws IOException {
        d.total = body.contentLength();
        d.downloaded = 0;
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        long last = SystemClock.elapsedRealtime(), lastBytes = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1 && d.status == Status.DOWNLOADING) {
                out.write(buf, 0, n);
                d.downloaded += n;
                long now = SystemClock.elapsedRealtime();
                if (now > last && now - last >= config.progressInterval) {
                    final long speed = (d.downloaded - lastBytes) * 1000 / (now - last);
                    final long eta = speed > 0 && d.total > 0 ? (d.total - d.downloaded) * 1000 / speed : -1;
                    last = now;
                    lastBytes = d.downloaded;
                    post(d, (l, g, id, group) -> {
                        l.onProgress(d, eta, speed);
                        if (g != null) g.onProgress(id, d, eta, speed, group);
                    });
                }
            }
        }
        if (d.total < 1 && d.status == Status.DOWNLOADING) d.total = d.downloaded;
    }

    private void post(final Download d, final Event event) {
        main.post(() -> {
            int groupId = d.request.groupId;
            List<Download> members = new ArrayList<>();
            synchronized (Fetch.this) {
                for (Download other : downloads.values()) {
                    if (other.request.groupId == groupId) members.add(other);
                }
            }
            FetchGroup group = new FetchGroup(members);
            for (FetchListener l : listeners) {
                event.send(l, l instanceof FetchGroupListener ? (FetchGroupListener) l : null, groupId, group);
            }
        });
    }
}

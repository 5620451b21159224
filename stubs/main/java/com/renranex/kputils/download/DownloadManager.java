// Stand-in for the company's repackaged download library (com.renranex.kputils, an xUtils3 fork
// that no registry serves): HTTP downloads to a file, one worker per URL, with states, progress,
// a per-second rate, an optional rate cap and resume of a partial file through a Range request.
// Records are kept in memory for the process. Listener calls come on the main thread.
package com.renranex.kputils.download;

import android.os.Handler;
import android.os.Looper;

import com.renranex.kputils.ex.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final List<DownloadInfo> infos = new CopyOnWriteArrayList<>();
    private final Map<String, Worker> workers = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile DownloadExtCallback listener;
    private volatile long maxRate;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void setOnDownloadListener(DownloadExtCallback callback) {
        listener = callback;
    }

    /** Caps the bytes per second of every download; 0 lifts the cap. */
    public void setMaxRate(long bytesPerSecond) {
        maxRate = Math.max(0, bytesPerSecond);
    }

    public DownloadInfo getDownloadInfo(String url) {
        for (DownloadInfo info : infos) {
            if (info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return new ArrayList<>(infos);
    }

    /** Starts or resumes the download of url into savePath; a running one is left alone. */
    public synchronized void startDownload(String url, String label, String savePath) throws DbException {
        if (url == null || savePath == null) {
            throw new DbException("download record needs a url and a save path");
        }
        if (workers.containsKey(url)) {
            return;
        }
        DownloadInfo info = getDownloadInfo(url);
        if (info == null) {
            info = new DownloadInfo(url, label, savePath);
            infos.add(info);
        } else {
            info.label = label;
            info.fileSavePath = savePath;
        }
        info.state = DownloadState.WAITING;
        Worker worker = new Worker(info);
        workers.put(url, worker);
        executor.execute(worker);
    }

    /** Pauses the download; the partial file stays for a later resume. */
    public void stopDownload(String url) {
        Worker worker = workers.get(url);
        if (worker != null) {
            worker.stop(false);
        }
    }

    public void removeDownload(DownloadInfo info) {
        if (info != null) {
            removeDownload(info.getUrl());
        }
    }

    /** Cancels the download and forgets its record and partial file. */
    public void removeDownload(String url) {
        Worker worker = workers.get(url);
        if (worker != null) {
            worker.stop(true);
        }
        DownloadInfo info = getDownloadInfo(url);
        if (info != null) {
            infos.remove(info);
            new File(info.getFileSavePath() + ".tmp").delete();
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private class Worker implements Runnable {
        private final DownloadInfo info;
        private volatile boolean stopped;
        private volatile boolean removed;

        Worker(DownloadInfo info) {
            this.info = info;
        }

        void stop(boolean remove) {
            removed = remove;
            stopped = true;
        }

        @Override
        public void run() {
            final String url = info.getUrl();
            HttpURLConnection conn = null;
            try {
                info.state = DownloadState.STARTED;
                post(() -> { if (listener != null) listener.onStarted(url); });
                File target = new File(info.getFileSavePath());
                File part = new File(info.getFileSavePath() + ".tmp");
                File dir = target.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IllegalStateException("cannot create " + dir);
                }
                long have = part.exists() ? part.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (code != HttpURLConnection.HTTP_OK && !append) {
                    throw new IllegalStateException("http " + code);
                }
                if (!append) {
                    have = 0;
                }
                long length = conn.getContentLengthLong();
                final long total = length >= 0 ? have + length : -1;
                info.fileLength = total;
                long current = have;
                long lastProgress = 0;
                long windowStart = System.currentTimeMillis();
                long windowBytes = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
                    int n;
                    while (!stopped && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        windowBytes += n;
                        long now = System.currentTimeMillis();
                        long cap = maxRate;
                        if (cap > 0) {
                            long due = windowStart + windowBytes * 1000 / cap;
                            if (due > now) {
                                Thread.sleep(due - now);
                                now = System.currentTimeMillis();
                            }
                        }
                        if (total > 0) {
                            info.progress = (int) (current * 100 / total);
                        }
                        if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                            lastProgress = now;
                            final long cur = current;
                            post(() -> { if (listener != null) listener.onProgress(total, cur, url); });
                        }
                        if (now - windowStart >= 1000) {
                            final long rate = windowBytes * 1000 / (now - windowStart);
                            post(() -> { if (listener != null) listener.onReqRate(rate); });
                            windowStart = now;
                            windowBytes = 0;
                        }
                    }
                }
                if (stopped) {
                    info.state = DownloadState.STOPPED;
                    if (removed) {
                        post(() -> { if (listener != null) listener.onCancelled(url, "removed"); });
                    } else {
                        post(() -> { if (listener != null) listener.onPaused(url); });
                    }
                    return;
                }
                if (target.exists()) {
                    target.delete();
                }
                if (!part.renameTo(target)) {
                    throw new IllegalStateException("cannot move the download to " + target);
                }
                info.progress = 100;
                info.state = DownloadState.FINISHED;
                final long done = current;
                post(() -> {
                    if (listener != null) {
                        listener.onProgress(done, done, url);
                        listener.onSuccess(target, url);
                    }
                });
            } catch (Exception e) {
                info.state = DownloadState.ERROR;
                final String error = String.valueOf(e.getMessage());
                post(() -> { if (listener != null) listener.onError(error, url); });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                workers.remove(url, this);
            }
        }
    }
}

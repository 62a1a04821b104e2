/*
 * Runs a one-at-a-time download queue as a foreground service. onStartCommand appends each START
 * or ADD intent to queue and calls downloadNext only when nothing is in flight. downloadNext takes
 * the head job, shows an indeterminate progress notification and copies the response body to
 * file_path/file_name on a worker thread. The result is posted back to the main-thread handler,
 * which records a saved track, shows a toast and calls downloadNext again. The chain ends when the
 * queue is empty, which clears downloading and stops the service.
 */
package com.wellalia.rabiulawal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.wellalia.item.TrackItem;
import com.wellalia.utils.HttpHelper;
import com.wellalia.utils.PlaylistDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads songs one after another into the app's files (com.mydownload.action.START / ADD with
 * downloadUrl, file_path, file_name and item) and records each finished one in PlaylistDatabase.
 */
public class DownloadService extends Service {

    /**
     * onStartCommand treats both actions the same way: either one only enqueues its intent.
     */
    public static final String ACTION_START = "com.mydownload.action.START";
    public static final String ACTION_ADD = "com.mydownload.action.ADD";
    static final String CHANNEL_ID = "download";
    static final int NOTIFICATION_ID = 102;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive.
     */
    private static DownloadService instance;
    /**
     * True from the moment a job is taken until downloadNext finds the queue empty or the service
     * is destroyed.
     */
    private static boolean downloading = false;
    /**
     * Pending job intents in arrival order, always read from index 0. Only the main thread touches
     * it: onStartCommand and the handler callback both run there.
     */
    private final ArrayList<Intent> queue = new ArrayList<>();
    /**
     * Brings each worker result back to the main thread, so queue, notification and database work
     * never run in parallel.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadService getInstance() {
        return instance;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist only from API 26, and IMPORTANCE_LOW keeps the progress
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action is ignored, but the return value below is still sent.
        if (intent != null && (ACTION_START.equals(intent.getAction()) || ACTION_ADD.equals(intent.getAction()))) {
            queue.add(intent);
            // While a download runs, the new job just waits; the handler callback reaches it
            // through downloadNext.
            if (!downloading) {
                downloadNext();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // queue held in memory is gone then.
        return START_NOT_STICKY;
    }

    private void downloadNext() {
        // An empty queue ends the chain: it removes the notification and stops the service.
        if (queue.isEmpty()) {
            downloading = false;
            stopForeground(true);
            stopSelf();
            return;
        }
        // Set before the thread starts, so a START that arrives meanwhile is only enqueued and
        // does not start a second parallel download.
        downloading = true;
        final Intent job = queue.remove(0);
        final TrackItem item = (TrackItem) job.getSerializableExtra("item");
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.downloading))
                .setContentText(item.getTitle())
                .setProgress(0, 0, true)
                .build();
        // Each job reuses the same notification ID, so the notification is replaced with the new
        // title rather than stacked.
        startForeground(NOTIFICATION_ID, notification);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network and file work blocks, so it runs off the main thread, and the result
                // is kept in a final local for the posted runnable.
                final boolean saved = download(job.getStringExtra("downloadUrl"), new File(job.getStringExtra("file_path"), job.getStringExtra("file_name")));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            //the database keeps the file name without ".mp3", as isDownloaded looks it up
                            String fileName = job.getStringExtra("file_name");
                            // Only the last dot counts: "track.v2.mp3" becomes "track.v2".
                            item.setFileName(fileName.substring(0, fileName.lastIndexOf('.')));
                            PlaylistDatabase database = new PlaylistDatabase(DownloadService.this);
                            database.insertDownload(item);
                            database.close();
                        }
                        // Every failure shows the same err_server text, whatever the real cause.
                        Toast.makeText(DownloadService.this, getString(saved ? R.string.download_complete : R.string.err_server), Toast.LENGTH_SHORT).show();
                        // The next job starts only after this one has been recorded and announced,
                        // which keeps downloads strictly sequential.
                        downloadNext();
                    }
                });
            }
        }).start();
    }

    private boolean download(String url, File file) {
        try {
            Request request = new Request.Builder().url(HttpHelper.resolve(url)).build();
            // execute() is synchronous, and try-with-resources closes the response on every path,
            // including the early return.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A non-2xx reply or a missing body fails before any file is created.
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                // A mkdirs failure is not checked here; it surfaces as an exception from
                // FileOutputStream and ends in the catch.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // A read of -1 means end of stream, and only the bytes read are written, since
                    // the last chunk is usually shorter than 8192.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from the network, the URL or the disk, removes the partly written
            // file so that no truncated song remains.
            file.delete();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Resets the static view of the service, so getInstance returns null and isDownloading
        // returns false afterwards.
        instance = null;
        downloading = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}

/*
 * A background service that downloads a URL to a file and reports each stage as a local broadcast
 * (DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED), each copying the request's own extras.
 * onHandleIntent reads the request, calls downloadFile, and then broadcasts the outcome, while
 * HttpUtils does the transfer and calls back into a ProgressListener. A CANCEL action is examined
 * in onStartCommand on the main thread while a download may be running on the worker thread. The
 * two threads share the volatile fields and the listener's flag.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * This field holds the URI of the request being handled, which the worker writes and
     * onStartCommand reads to match a cancel.
     */
    private volatile String fromUri;
    /**
     * This is the current request's timestamp, and it is 0 when the request gave none.
     */
    private volatile long timestamp;
    /**
     * Checked after downloadFile returns, so that a cancelled request reports CANCELLED instead of
     * DOWNLOADED.
     */
    private volatile boolean cancelled;
    /**
     * This is the listener of the transfer in progress, and its own flag is what onProgress
     * returns to HttpUtils.
     */
    ProgressListener progressListener;

    LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Both flags are set before super.onDestroy, so a running transfer sees the cancel at its
        // next progress callback.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }

        super.onDestroy();
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    // Will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {
        // These values are stored in fields first so that a later cancel can be compared with this
        // request; a missing timestamp becomes 0, and overwrite defaults to true.
        fromUri = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.brivatro.biblie.reina.valera1960.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("com.brivatro.biblie.reina.valera1960.extra.OVERWRITE", true);

        // A missing source or destination gives an ERROR broadcast without any network access.
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        final File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // This check comes before the result check, so a cancelled transfer reports CANCELLED even
        // when downloadFile returned a file.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
            return;
        }
        // A null result follows an ERROR broadcast already sent by downloadFile, so nothing more
        // is sent here.
        if (downloadedFile != null) {
            String downloadedUri = fromUri;
            String downloadedPath = downloadedFile.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.DOWNLOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Pass on the original extras so that the receiver can identify the download
            if (intent != null) {
                broadcastIntent.putExtras(intent.getExtras());
            }
            // These are put after the copied extras, so they replace the request's values; TO_PATH
            // becomes the resolved absolute path, which differs when the request named a
            // directory.
            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", downloadedUri);
            broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH", downloadedPath);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.brivatro.biblie.reina.valera1960.FileDownloader.action.CANCEL")) {
                    String toCancelUri = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI");
                    long toCancelTimestamp = intent.getLongExtra("com.brivatro.biblie.reina.valera1960.extra.TIMESTAMP", 0);
                    // if *both* timestamps are not 0, but cancel timestamp is older than current, then don't cancel current transfer.
                    boolean timeOk = (toCancelTimestamp == 0 || timestamp == 0 || toCancelTimestamp >= timestamp);
                    // A cancel with no URI stops whatever is running, and otherwise it must name
                    // the current URI and pass the time check. With a current timestamp of 200, a
                    // cancel stamped 150 is ignored, while one stamped 0 or 200 cancels; an empty
                    // URI never matches.
                    if (toCancelUri == null || (toCancelUri.length() > 0 && toCancelUri.equals(fromUri) && timeOk)) {
                        cancelled = true;
                        if (progressListener != null) {
                            progressListener.cancelled = true;
                        }
                        broadcastCancelled(fromUri, intent);
                        stopSelf();
                    }
                }
            }
        }

        // The intent is still passed to the base class, which queues it for onHandleIntent like
        // any other start.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds an ERROR broadcast from the request's extras plus the URI and the message, and is
     * used for bad parameters and for I/O failures.
     */
    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Pass on the original extras so that the receiver can identify the download
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Used both when a cancel request matches in onStartCommand and when onHandleIntent finds the
     * flag set after downloadFile returns.
     */
    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Pass on the original extras so that the receiver can identify the download
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    // Downloads fromUri to toPath. If toPath is a directory, the file name is guessed from the URL.
    // Returns the downloaded file, or null if the download failed.
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        File result = null;
        if (fromUri != null && toPath != null) {
            File file = new File(toPath);
            if (file.isDirectory()) {
                // With no content disposition or MIME type given, the name is derived from the URL
                // alone.
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    // This is not an IOException, so it escapes both this method and
                    // onHandleIntent instead of becoming an ERROR broadcast.
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                file = new File(file, filename);
            }

            // Don't re-fetch if the file is already downloaded
            if (!overwrite && file.exists()) {
                // The caller treats a file returned here as a success and reports it as
                // DOWNLOADED.
                return file;
            }

            // Acquire a WiFi lock while we're downloading so that WiFi doesn't switch off if the user lets the screen go to sleep.
            WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            try {
                if (wifiLock != null) {
                    // The lock is not reference-counted, so the single release in the finally
                    // block frees it.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException uoe) {
                        // If acquiring is unsupported, the download goes on without the lock, and
                        // isHeld keeps the finally block from releasing it.
                        uoe.printStackTrace();
                    }
                }

                try {
                    final String finalFileName = file.getAbsolutePath();
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.DOWNLOADING");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Pass on the original extras so that the receiver can identify the download
                    if (originalIntent != null) {
                        broadcastIntent.putExtras(originalIntent.getExtras());
                    }
                    broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", fromUri);
                    broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TO_PATH", finalFileName);
                    broadcastManager.sendBroadcast(broadcastIntent);

                    // The listener is stored in the field before the transfer starts, so a cancel
                    // that arrives mid-download can set its flag; it also gets its own copy of the
                    // request intent.
                    progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
                    ProgressListener listener = progressListener;
                    if (fromUri == null) {
                        throw new IllegalArgumentException("spec cannot be null");
                    }
                    HttpURLConnection connection = HttpUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                    if (connection != null) {
                        // A response whose content type is in the rejected list fails with
                        // FileNotFoundException, which is an IOException, so it ends in an ERROR
                        // broadcast.
                        if (unacceptableMimeTypes != null && HttpUtils.hasContentType(connection, unacceptableMimeTypes)) {
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                        HttpUtils.downloadToFile(connection, file, listener);
                    }
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage(), originalIntent);
                }
            } finally {
                // This runs on every exit from the try, whether by success, caught error or thrown
                // exception, so the lock does not outlive the download.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return result;
    }

    /**
     * Receives callbacks from HttpUtils.downloadToFile, where setTotalBytes records the expected
     * size, getBufferSize picks the buffer size, and onProgress reports a byte count and returns
     * the cancel flag.
     */
    final class ProgressListener implements HttpUtils.DownloadCallback {
        private Intent originalIntent;
        private String fromUri;
        /**
         * The service sets this from onStartCommand or onDestroy, and onProgress hands it back to
         * HttpUtils.
         */
        boolean cancelled;
        /**
         * This stays 0 until setTotalBytes is called, so PROGRESS broadcasts carry 0 until then.
         */
        private long totalBytes;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public boolean onProgress(long progressBytes) {

            // Report progress...
            if (!cancelled) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.brivatro.biblie.reina.valera1960.FileDownloader.broadcast.PROGRESS");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Pass on the original extras so that the receiver can identify the download
                if (originalIntent != null) {
                    broadcastIntent.putExtras(originalIntent.getExtras());
                }
                broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.FROM_URI", fromUri);
                broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.PROGRESS_BYTES", progressBytes);
                broadcastIntent.putExtra("com.brivatro.biblie.reina.valera1960.extra.TOTAL_BYTES", totalBytes);
                FileDownloader.this.broadcastManager.sendBroadcast(broadcastIntent);
            }
            // Once cancelled, no more PROGRESS broadcasts are sent, and true is returned to the
            // caller.
            return cancelled;
        }

        @Override
        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        /**
         * A 100 MB total gives 5 MB, while a 10 MB total gives 0.5 MB, which is below the floor,
         * so 2097152 bytes are used; a total still at 0 also gets 2 MB.
         */
        @Override
        public int getBufferSize() {
            // 5% of the total size, but at least 2 MB
            return (int) Math.max(totalBytes * 0.05, 2097152);
        }
    }
}

/*
 * Wraps HttpURLConnection for downloads. openConnection returns a connection that has already
 * passed a 2xx check, hasContentType lets the caller reject bodies of the wrong kind, and
 * downloadToFile streams the body into a file. The download talks to a DownloadCallback, which
 * chooses the buffer size, learns the total size and may stop the copy. downloadToFile always
 * disconnects the connection it is given, whether it succeeds, stops or fails.
 */
package com.brivatro.biblie.reina.valera1960;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP helpers of FileDownloader: open a GET connection, check its content type, copy its body
 * to a file while reporting progress.
 */
public final class HttpUtils {

    /**
     * Told the total size first, then the bytes copied so far after each chunk; onProgress
     * returns true to stop the copy.
     */
    public interface DownloadCallback {
        int getBufferSize();
        boolean onProgress(long bytes);
        void setTotalBytes(long total);
    }

    private HttpUtils() {
    }

    /**
     * Connects and fails with an IOException on any status but 2xx. extra is not used.
     */
    public static HttpURLConnection openConnection(String url, String acceptHeader, Object extra, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        // getResponseCode sends the request, so timeouts and network errors surface here as
        // IOException. A 3xx or 4xx reply such as 404 gives 404 / 100 = 4 and fails.
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " " + url);
        }
        return connection;
    }

    /** True when the connection's content type, parameters aside, is one of mimeTypes. */
    public static boolean hasContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        // Only the part before ';' counts, trimmed and lower-cased: "Audio/MPEG; charset=UTF-8"
        // becomes "audio/mpeg". mimeTypes must therefore hold lower-case types.
        return mimeTypes.contains(contentType.split(";")[0].trim().toLowerCase());
    }

    /**
     * Writes the body to target in chunks of the callback's buffer size. A stopped copy leaves no partial file behind; neither does a
     * failed one.
     */
    public static void downloadToFile(HttpURLConnection connection, File target, DownloadCallback callback) throws IOException {
        // getContentLength is -1 when the server sends no length, and the callback receives that
        // value as is.
        callback.setTotalBytes(connection.getContentLength());
        // The callback's buffer size must be above zero; every write and progress report is one
        // buffer's worth.
        byte[] buffer = new byte[callback.getBufferSize()];
        long bytes = 0;
        boolean stopped = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            int count = 0;
            int read = 0;
            while (!stopped && read != -1) {
                // Bytes gather in the buffer until it is full. With a 4096-byte buffer, reads of
                // 1000 and then 3096 bytes give one write and onProgress(4096), not two.
                read = in.read(buffer, count, buffer.length - count);
                count += Math.max(read, 0);
                // At end of stream the last partial buffer is written too. A read of -1 with
                // nothing gathered writes nothing.
                if (count == buffer.length || (read == -1 && count > 0)) {
                    out.write(buffer, 0, count);
                    bytes += count;
                    count = 0;
                    stopped = callback.onProgress(bytes);
                }
            }
        } catch (IOException e) {
            // Both streams are closed by now, so the half-written file is removed before the error
            // is passed on.
            target.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // Deleting after the try block means the output stream has already been closed.
        if (stopped) {
            target.delete();
        }
    }
}

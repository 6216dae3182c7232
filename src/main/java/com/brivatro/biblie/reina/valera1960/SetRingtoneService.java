/*
 * Handles each request on the IntentService worker thread. It opens the track stream, picks a
 * public folder from the sound type, describes the file in ContentValues, then either lets the
 * media store create and fill the file (Android 10 and later) or writes the file itself and
 * registers it afterwards, and finally sets the default. The result goes out as a local broadcast,
 * so only receivers in this app's process hear it.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a playlist track (AUDIO_ITEM) the default sound of RINGTONE_TYPE, a RingtoneManager type:
 * copies it, from the assets' AUDIO_FOLDER or over HTTP, into the public folder of that kind of
 * sound through the media store, and sets it. Broadcasts RINGTONE_SET, or ERROR when any step
 * fails.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.AUDIO_FOLDER");
        // Without the extra the type is TYPE_RINGTONE, and any type other than alarm or
        // notification also lands in the Ringtones folder.
        int type = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        // try-with-resources closes the source stream on every path, including when a later step
        // throws.
        try (InputStream in = openTrack(item, folder)) {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // The display name comes from the end of the track's uri; for example, a uri ending in
            // psalm.mp3 gives psalm.mp3.
            String name = URLUtil.guessFileName(item.uri, null, null);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // The MIME type is guessed from the name's extension and is null when the extension is
            // not recognised.
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            // Exactly one flag is true for the three known types, and any other type value leaves
            // all three false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the media store makes the file, in the folder it is told
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // The output stream belongs to the row just inserted, and copy closes it when
                // done.
                copy(in, getContentResolver().openOutputStream(uri));
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                // The public folder may not exist yet, so its parents are created before the file
                // is opened.
                file.getParentFile().mkdirs();
                copy(in, new FileOutputStream(file));
                // Before Android 10 the row points at a file that is already written, so the copy
                // must finish before the insert.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            // Reached only when every earlier step succeeded; any exception skips it and turns the
            // result into ERROR.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // The action is the class prefix plus RINGTONE_SET or ERROR, so receivers register for
        // those two full names.
        Intent broadcastIntent = new Intent("com.brivatro.biblie.reina.valera1960.SetRingtoneService." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /** An asset is read from the playlist's folder of the assets; a remote file is fetched. */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // A null or empty folder means the uri is a path at the assets root; otherwise the two
            // are joined, so folder psalms and uri 23.mp3 give psalms/23.mp3.
            return getAssets().open((folder != null && folder.length() > 0) ? folder + "/" + item.uri : item.uri);
        }
        if (!item.isDownloadable()) {
            // A live stream has no end to copy
            throw new FileNotFoundException(item.uri);
        }
        // Only downloadable remote tracks reach here, and the stream returned is closed by the
        // caller's try block.
        return HttpUtils.openConnection(item.uri, "audio/*", null, 30000, 60000).getInputStream();
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes the target and leaves the source
     * for its owner to close.
     */
    private static void copy(InputStream in, OutputStream target) throws IOException {
        try (OutputStream out = target) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}

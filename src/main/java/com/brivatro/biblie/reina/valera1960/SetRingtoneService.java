package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a playlist track (AUDIO_ITEM) the default sound of RINGTONE_TYPE, a RingtoneManager type:
 * copies it, from the assets' AUDIO_FOLDER or over HTTP, into the public folder of that kind of
 * sound, adds it to the media store and sets it. Broadcasts RINGTONE_SET, or ERROR when any step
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
        int type = intent.getIntExtra("com.brivatro.biblie.reina.valera1960.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        try {
            File directory = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
            directory.mkdirs();
            File file = new File(directory, URLUtil.guessFileName(item.uri, null, null));
            copyTrack(item, folder, file);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcastIntent = new Intent("com.brivatro.biblie.reina.valera1960.SetRingtoneService." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /** An asset is read from the playlist's folder of the assets; any other track is fetched. */
    private void copyTrack(AudioItem item, String folder, File target) throws IOException {
        if (item.isAsset()) {
            String name = (folder != null && folder.length() > 0) ? folder + "/" + item.uri : item.uri;
            try (InputStream in = getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        } else {
            HttpUtils.downloadToFile(HttpUtils.openConnection(item.uri, "audio/*", null, 30000, 60000), target, new HttpUtils.DownloadCallback() {
                public int getBufferSize() {
                    return 8192;
                }

                public boolean onProgress(long bytes) {
                    return false;
                }

                public void setTotalBytes(long total) {
                }
            });
        }
    }
}

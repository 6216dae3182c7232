package com.brivatro.biblie.reina.valera1960;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import shoutcast.ShoutcastServer;

/**
 * Plays the device's part around the app under Robolectric: the Shoutcast stand-in server on this
 * machine, the media that Robolectric's MediaPlayer plays, the tags that its MediaMetadataRetriever
 * reads from the files the stand-in serves, mounted storage, and the services that the app starts
 * and binds. The app's own classes do the rest.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    /** The stand-in server, or null where one already serves on its port. */
    ShoutcastServer server;
    final AudioService audioService;
    final AudioCacheService cacheService;
    private final Map<String, Service> services = new LinkedHashMap<>();

    Host() throws Exception {
        this(new File("stubs/shoutcast"));
    }

    /** The device's part with the stand-in serving the given folder (its stream.mp3 and files/). */
    Host(File folder) throws Exception {
        try {
            server = new ShoutcastServer(ShoutcastServer.DEFAULT_PORT, folder).start();
        } catch (BindException e) {
            server = null;
        }
        for (File file : new File(folder, "files").listFiles())
            addTags(file, "http://localhost:" + ShoutcastServer.DEFAULT_PORT + "/files/" + file.getName());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cacheService = (AudioCacheService) service(AudioCacheService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
        audioService = (AudioService) service(AudioService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audioService.onBind(null));
    }

    private Service service(String className) throws Exception {
        Service service = services.get(className);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            services.put(className, service);
        }
        return service;
    }

    /**
     * Gives Robolectric's MediaMetadataRetriever, for the address a file is served at, the tags that a
     * device reads from it: title, artist, album and year from the text frames of its ID3v2.3/2.4 tag.
     */
    private static void addTags(File file, String url) throws IOException {
        byte[] mp3 = Files.readAllBytes(file.toPath());
        if (mp3.length < 10 || mp3[0] != 'I' || mp3[1] != 'D' || mp3[2] != '3')
            return;
        Map<String, Integer> keys = Map.of("TIT2", MediaMetadataRetriever.METADATA_KEY_TITLE, "TPE1", MediaMetadataRetriever.METADATA_KEY_ARTIST,
                "TALB", MediaMetadataRetriever.METADATA_KEY_ALBUM, "TYER", MediaMetadataRetriever.METADATA_KEY_YEAR, "TDRC", MediaMetadataRetriever.METADATA_KEY_YEAR);
        Charset[] encodings = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};
        for (int i = 10, end = 10 + size(mp3, 6, true); i + 10 < end && mp3[i] != 0; i += 10 + size(mp3, i + 4, mp3[3] == 4)) {
            Integer key = keys.get(new String(mp3, i, 4, StandardCharsets.ISO_8859_1));
            if (key != null)
                ShadowMediaMetadataRetriever.addMetadata(url, key, new String(mp3, i + 11, size(mp3, i + 4, mp3[3] == 4) - 1,
                        encodings[mp3[i + 10]]).replace("\u0000", "").trim());
        }
    }

    /** A size of an ID3v2 tag: four bytes, of seven bits each where synchsafe (the tag's own, and v2.4 frames'). */
    private static int size(byte[] mp3, int offset, boolean synchsafe) {
        int size = 0;
        for (int i = offset; i < offset + 4; i++)
            size = synchsafe ? size << 7 | mp3[i] & 0x7f : size << 8 | mp3[i] & 0xff;
        return size;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    ActivityController<? extends Activity> launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Taps the launcher's row of a screen, given by class name, and starts what the tap asks for. */
    ActivityController<? extends Activity> open(Activity launcher, String screenName) throws Exception {
        int entry = Arrays.asList(launcher.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screenName);
        row((RecyclerView) launcher.findViewById(R.id.recycler), entry).performClick();
        return start(shadowOf(launcher).getNextStartedActivity());
    }

    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        deliver();
        return controller;
    }

    /** A row of a list, laid out as on a screen. */
    static View row(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        return list.getChildAt(index);
    }

    /** Hands what the app starts to its services, and runs the main thread, until nothing is left. */
    void deliver() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            Service service = service(intent.getComponent().getClassName());
            if (service instanceof IntentService) {
                Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Delivers until the condition holds, for at most the given time; tells whether it holds. */
    boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(20)) {
            deliver();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
        }
    }

    void close() {
        for (Service service : services.values())
            service.onDestroy();
        if (server != null)
            server.stop();
    }
}

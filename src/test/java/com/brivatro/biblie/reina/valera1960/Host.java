package com.brivatro.biblie.reina.valera1960;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import shoutcast.ShoutcastServer;

/**
 * Plays the device's part around the app under Robolectric: the Shoutcast stand-in server on this
 * machine, the media that Robolectric's MediaPlayer plays, mounted storage, and the services that
 * the app starts and binds. The app's own classes do the rest.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    /** The stand-in server, or null where one already serves on its port. */
    ShoutcastServer server;
    final AudioService audioService;
    final AudioCacheService cacheService;
    private final Map<String, Service> services = new LinkedHashMap<>();

    Host() throws Exception {
        try {
            server = new ShoutcastServer(ShoutcastServer.DEFAULT_PORT, new File("stubs/shoutcast")).start();
        } catch (BindException e) {
            server = null;
        }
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

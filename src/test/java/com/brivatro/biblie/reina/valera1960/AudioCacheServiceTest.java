package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final byte[] AUDIO = {'I', 'D', '3', 3, 0, 0, 0, 0};
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cacheService;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean html = exchange.getRequestURI().getPath().endsWith(".html");
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(AUDIO);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildService(AudioCacheService.class).create();
        cacheService = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop(0);
    }

    /** Runs the download the cache service asked FileDownloader for, then delivers its broadcasts. */
    private void runDownloader() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileIsFetchedWithNotificationThenPlayedAndKept() throws Exception {
        String url = base + "/files/salmo23.mp3";
        PendingIntent play = PendingIntent.getService(app, 1, new Intent("test.PLAY", null, app, AudioCacheLoader.class), 0);

        assertTrue(cacheService.requestDownload(url, false, true, play));
        assertNotNull(shadowOf(cacheService).getLastForegroundNotification());
        runDownloader();

        assertTrue(cacheService.isCached(url));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(cacheService.getPath(url)).toPath()));
        assertEquals("test.PLAY", shadowOf(app).getNextStartedService().getAction());
        assertTrue(shadowOf(cacheService).isForegroundStopped());

        assertTrue(cacheService.requestDownload(url, false, true, play));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CacheItem.CacheState.READY, cacheService.getItem(url).state);
    }

    @Test
    public void htmlPageIsRefused() {
        String url = base + "/files/error.html";
        cacheService.requestDownload(url, false, true, PendingIntent.getService(app, 2, new Intent("test.PLAY", null, app, AudioCacheLoader.class), 0));
        runDownloader();

        assertEquals(CacheItem.CacheState.ERROR, cacheService.getItem(url).state);
        assertFalse(cacheService.isCached(url));
        assertFalse(new File(cacheService.getPath(url)).exists());
        assertNull(shadowOf(app).getNextStartedService());
    }
}

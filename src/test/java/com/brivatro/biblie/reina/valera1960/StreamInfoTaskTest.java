/*
 * Checks what StreamInfoTask reports for a status page it cannot use. A local HttpServer on a free
 * loopback port serves /7.html with a page the test can swap, and error() runs the task and waits
 * for its listener to report.
 */
package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {

    @Test
    public void pageThatIsNoStatusPageIsReportedWithTheStreamAddress() throws Exception {
        // A one-element array, so the handler reads whichever page the test has set most recently.
        final String[] page = {"<html><body>Radio</body></html>"};
        // Port 0 lets the system pick a free port, which is then read back into url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] bytes = page[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/stream";
        try {
            // The reported where is the stream URL. A page without values gives -1, and this
            // seven-value page gives -3.
            assertEquals(url + " -1", error(url));
            page[0] = "<html><body>1,1,1,32,one,8,Salmo</body></html>";
            assertEquals(url + " -3", error(url));
        } finally {
            server.stop(0);
        }
    }

    private static String error(String url) throws InterruptedException {
        final String[] result = {null};
        new StreamInfoTask(new StreamInfoTask.TrackListener() {
            @Override
            public void onStreamInfo(StreamInfo info) {
                result[0] = "info";
            }

            @Override
            public void onError(String where, int code) {
                result[0] = where + " " + code;
            }
        }).execute(url);
        // Polls for up to 400 × 25 ms = 10 s, idling the main looper each time so the task's
        // callback can run there. Returns null if nothing arrives in time.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}

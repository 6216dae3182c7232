/*
 * Runs the app once under Robolectric to look at, asserting nothing: it launches, opens a screen
 * and taps a row when the screen and tap properties are set, lays the window out at 480 by 800
 * pixels, prints each visible text and saves a PNG. The Host is closed in finally, so the local
 * server stops even when a step throws.
 */
package com.brivatro.biblie.reina.valera1960;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: runs the app in its host, Robolectric. It starts the
 * manifest's MAIN/LAUNCHER activity; with -Dscreen=<class name> it taps that screen's launcher row,
 * and with -Dtap=<row> it taps a track of the screen. It prints the texts the screen shows and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            Activity activity = host.launch().get();
            String screen = System.getProperty("screen", "");
            if (!screen.isEmpty()) {
                activity = host.open(activity, screen).get();
                String tap = System.getProperty("tap", "");
                if (!tap.isEmpty()) {
                    // tap is parsed as a zero-based row index; a value that isn't a number throws
                    // NumberFormatException.
                    Host.row((RecyclerView) activity.findViewById(R.id.recycler), Integer.parseInt(tap)).performClick();
                    // A condition that never holds makes waitFor keep delivering for about two
                    // seconds; idleFor then moves the main looper's clock two seconds on so
                    // delayed posts run too.
                    host.waitFor(() -> false, 2000);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                }
            }
            View root = activity.getWindow().getDecorView();
            // The decor view is given an exact size by hand, the same 480 by 800 as the bitmap it
            // is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("== " + activity.getTitle());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target folder must already exist, or the stream can't be opened.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/screen.png");
        } finally {
            host.close();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}

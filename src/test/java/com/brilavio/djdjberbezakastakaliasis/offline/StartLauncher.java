/*
 * Starts the launcher under Robolectric, waiting until the grid shows tracks, and prints the text
 * of every TextView on the screen. When Robolectric runs in native graphics mode, it also draws
 * the window into a bitmap and writes it as target/launcher.png; in any other mode it prints how
 * to get the picture and stops.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: the launcher under Robolectric; prints the text on the screen and, with
 * -Drobolectric.graphicsMode=NATIVE, saves the window as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
    @Test
    public void start() throws Exception {
        View window = PlayerHost.start(Audioplayer_1601672109_05ebea72dc.class).getWindow().getDecorView();
        print(window);
        // Drawing needs native graphics, so in any other mode the test stops after printing the
        // text.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No picture saved: run with -Drobolectric.graphicsMode=NATIVE for target/launcher.png");
            return;
        }
        // The bitmap has the window's own size, with ARGB_8888 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
    }

    /**
     * Walks the view tree depth first and prints each TextView, including subclasses such as
     * buttons; other views that have no children print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

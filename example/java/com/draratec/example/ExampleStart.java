/*
 * Starts the example game under Robolectric, the host of this Android code:
 *   mvn -B test -Dtest=ExampleStart
 * It starts the platform-server stand-in on a free loopback port, points the SDK at it through
 * the "togame.server" setting, starts ExampleGameActivity, runs the main looper until the
 * game-open report has come back and the login panel is up (10 seconds at most), prints what the
 * game received, and saves the screen as target/example-game.png (the game with its floating
 * menu) and target/example-login-panel.png (the login panel).
 */
package com.draratec.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.draratec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w780dp-h360dp-land")
public class ExampleStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.start();
        System.setProperty("togame.server", server.url());
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            long deadline = System.currentTimeMillis() + 10000;
            while (!(game.hasReceived("nativeAppStartReportSuccess") && panelShowing()) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("The game received:");
            for (String line : game.received) {
                System.out.println("  " + line);
            }
            savePng(game.getWindow().getDecorView(), new File("target/example-game.png"));
            savePng(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new File("target/example-login-panel.png"));
            assertTrue(game.hasReceived("nativeAppStartReportSuccess"));
            assertTrue(panelShowing());
        } finally {
            server.stop();
            System.clearProperty("togame.server");
        }
    }

    private static boolean panelShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Draws the view as it is laid out on screen into a PNG file. */
    public static void savePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }
}

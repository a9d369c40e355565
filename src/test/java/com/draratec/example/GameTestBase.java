package com.draratec.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draratec.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the example game against a fresh platform-server stand-in, with the SDK's singletons reset
 * between tests as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w780dp-h360dp-land")
public abstract class GameTestBase {
    protected PlatformServer server;
    protected ActivityController<ExampleGameActivity> controller;
    protected ExampleGameActivity game;

    @Before
    public void startServer() throws Exception {
        for (String[] singleton : new String[][]{{"com.draratec.togame.TOGameSDK", "toGameSDK"},
                {"com.draratec.na.login.TopGameLoginManager", "sInstance"}, {"com.draratec.na.pay.TopGamePay", "sInstance"},
                {"com.draratec.na.pay.TopGPay", "sInstance"}, {"com.draratec.na.report.TopGameReport", "sInstance"},
                {"com.draratec.na.TopGameNA", "sInstance"}, {"com.draratec.na.adid.AdvertisingIdManager", "sInstance"},
                {"com.draratec.togame.config.TOGameSDKConfig", "mHelper"}, {"com.facebook.AccessToken", "current"},
                {"com.google.android.gms.auth.api.signin.GoogleSignIn", "lastAccount"}}) {
            setStatic(singleton[0], singleton[1], null);
        }
        ((Map<?, ?>) getStatic("com.draratec.togame.utils.IabHelper", "owned")).clear();
        server = PlatformServer.start();
        System.setProperty("togame.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("togame.server");
    }

    /** Starts the example game and waits for its game-open report and its login panel or re-login. */
    protected ExampleGameActivity startGame() {
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = controller.get();
        idleUntil(() -> game.hasReceived("nativeAppStartReportSuccess"));
        return game;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void idleUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 5000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the game has received the native call. */
    protected void awaitReceived(final String call) {
        idleUntil(() -> game.hasReceived(call));
    }

    /** Waits until the server has answered a request to the path. */
    protected PlatformServer.Request awaitRequest(final String path) {
        idleUntil(() -> server.last(path) != null);
        idle();
        return server.last(path);
    }

    /** Lets the requests in flight come back, then runs the main looper. */
    protected static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The line the game received for the call, or null. */
    protected String receivedLine(String call) {
        for (String line : game.received) {
            if (line.startsWith(call + "(")) return line;
        }
        return null;
    }

    /** Waits until the SDK dialog on top is one of the class, and returns it. */
    protected <T extends DialogFragment> T awaitDialog(final Class<T> type) {
        idleUntil(() -> dialog(type) != null);
        return dialog(type);
    }

    /** Waits until the toast shown last says the text. */
    protected static void awaitToast(final String text) {
        idleUntil(() -> text.equals(lastToast()));
    }

    /** The SDK dialog on top if it is one of the class, or null. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        Fragment fragment = game.getFragmentManager().findFragmentByTag("togamesdk_dialog_tag");
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    /** The text of the toast shown last, whether a plain one or the SDK's own toast view. */
    protected static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null && toast.getView().findViewById(com.draratec.togame.R.id.t1gTvToast) != null) {
            return ((TextView) toast.getView().findViewById(com.draratec.togame.R.id.t1gTvToast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types into the text field. */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The root view of the login panel shown last. */
    protected static View loginPanel() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof com.draratec.na.login.TopGameLoginDialog) return shown.get(i).getWindow().getDecorView();
        }
        throw new AssertionError("no login panel was shown");
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("view " + id + " is clickable", view != null && view.isEnabled());
        view.performClick();
        idle();
    }

    /** Hands the result of the last screen started for a result back through the game activity. */
    protected Intent answerStartedForResult(int resultCode, Intent data) {
        idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf((Activity) game).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    private static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }
}

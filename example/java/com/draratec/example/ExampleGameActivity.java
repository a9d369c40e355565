/*
 * Stand-in for the game that loads this SDK (an Unreal game, not rebuilt): an activity that does
 * the host's part. It creates the real OverrideCallback, whose native* methods the game's native
 * library would implement; here each one prints the call and keeps it in received. At start it
 * initialises the SDK, reports the game open and shows the login panel (or logs in again), and
 * it forwards activity results and its lifecycle to TOGameSDK as a game must.
 */
package com.draratec.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.draratec.togame.TOGameSDK;
import com.evrivel.ue4.OverrideCallback;

import java.util.ArrayList;
import java.util.List;

public class ExampleGameActivity extends Activity {
    /** What the game received, one "nativeName(arguments)" line each, oldest first. */
    public final List<String> received = new ArrayList<>();
    public OverrideCallback bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Example game");
        game.setTextSize(24);
        game.setTextColor(Color.WHITE);
        game.setGravity(Gravity.CENTER);
        game.setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
        setContentView(game);

        bridge = new GameBridge();
        bridge.initView("example-sign");
        bridge.appStartReport();
        bridge.checkAndShowPanel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TOGameSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TOGameSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        TOGameSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TOGameSDK.getInstance().onDestory();
        super.onDestroy();
    }

    /** Whether the game has received this native call. */
    public boolean hasReceived(String call) {
        synchronized (received) {
            for (String line : received) {
                if (line.startsWith(call + "(")) return true;
            }
        }
        return false;
    }

    private void receive(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(args[i]);
        }
        line.append(')');
        System.out.println("game received " + line);
        synchronized (received) {
            received.add(line.toString());
        }
    }

    /** The game's side of the bridge: what its native library would do with each result. */
    private class GameBridge extends OverrideCallback {
        GameBridge() {
            super(ExampleGameActivity.this);
        }

        @Override public void nativeCreateRoleReportError(String error) { receive("nativeCreateRoleReportError", error); }
        @Override public void nativeCreateRoleReportSuccess(String roleInfo) { receive("nativeCreateRoleReportSuccess", roleInfo); }
        @Override public void nativeEnterGameReportError(String error) { receive("nativeEnterGameReportError", error); }
        @Override public void nativeEnterGameReportSuccess(String roleInfo) { receive("nativeEnterGameReportSuccess", roleInfo); }
        @Override public void nativeAppStartReportError(String error) { receive("nativeAppStartReportError", error); }
        @Override public void nativeAppStartReportSuccess() { receive("nativeAppStartReportSuccess"); }
        @Override public void nativeChooseServiceReportError(String error) { receive("nativeChooseServiceReportError", error); }
        @Override public void nativeChooseServiceReportSuccess() { receive("nativeChooseServiceReportSuccess"); }
        @Override public void nativeLoginSuccess(String userId, String username, String session, String accessToken, int groupId, int userState) {
            receive("nativeLoginSuccess", userId, username, session, accessToken, groupId, userState);
        }
        @Override public void nativeLoginError(String error) { receive("nativeLoginError", error); }
        @Override public void nativePaySuccess(String msg) { receive("nativePaySuccess", msg); }
        @Override public void nativePayError(String error) { receive("nativePayError", error); }
        @Override public void nativePayCancel() { receive("nativePayCancel"); }
        @Override public void nativeNetError(String error) { receive("nativeNetError", error); }
        @Override public void nativeLogoutCallback(String uid, String userName, String session) { receive("nativeLogoutCallback", uid, userName, session); }
        @Override public void nativeBindSuccess(String msg) { receive("nativeBindSuccess", msg); }
        @Override public void nativeBindError(String msg) { receive("nativeBindError", msg); }
    }
}

/*
 * Taps the login panel that the example game shows at start: its guest, Google and Facebook
 * buttons, and its agreement checkbox. Each test then checks three things: the requests the
 * platform server answered, the native calls the game received, and what the SDK stored in its
 * preferences. Every test begins with startGame, so the panel is already up. Sign-in screens never
 * run; answerStartedForResult hands a crafted result intent back through the activity in their
 * place.
 */
package com.draratec.na.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratec.example.GameTestBase;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;

public class LoginPanelTest extends GameTestBase {

    /**
     * Takes the newest dialog, so after a sign-in result it still finds the panel as long as
     * nothing opened on top of it. The asserts fail at once if the panel was replaced or
     * dismissed.
     */
    private Dialog panel() {
        Dialog panel = latestDialog();
        assertTrue(panel instanceof TopGameLoginDialog);
        assertTrue(panel.isShowing());
        return panel;
    }

    @Test
    public void guestButtonLogsInWithTheDeviceAndTellsTheGame() {
        startGame();
        Dialog shown = panel();
        // click also idles, so the guest registration request has gone out by the time the wait
        // below starts.
        click(shown.getWindow().getDecorView(), R.id.btn_login_guest);
        awaitReceived("nativeLoginSuccess");

        // The uuid sent to /user/fast_reg must equal the UUID the SDK stored, which ties the guest
        // account to this device's stored id.
        String uuid = server.last("/user/fast_reg").fields.get("uuid");
        assertEquals(TOGameSDKSharedPreferences.getUUID(game), uuid);
        String uid = TOGameSDK.getInstance().getUserId(game);
        String session = TOGameSDKSharedPreferences.getSession(game);
        // Expected argument order is uid, then "guest" plus uid, session, access token, 1 and 0.
        // For example, uid 42 gives "nativeLoginSuccess(42, guest42, <session>, <token>, 1, 0)".
        assertEquals("nativeLoginSuccess(" + uid + ", guest" + uid + ", " + session + ", "
                + TOGameSDKSharedPreferences.getAccessToken(game) + ", 1, 0)", receivedLine("nativeLoginSuccess"));
        assertTrue(game.bridge.isLogin());
        // A guest leaves user state 0, and a successful login dismisses the panel.
        assertEquals(0, TOGameSDK.getInstance().getUserState(game));
        assertFalse(shown.isShowing());
    }

    @Test
    public void googleSignInResultLogsInThroughTheServer() {
        startGame();
        click(panel().getWindow().getDecorView(), R.id.btn_login_google);
        // Waits for the screen started for a result and answers it with RESULT_OK plus the token,
        // email and name extras. It returns the intent that was started, so its action can be
        // checked next.
        Intent signIn = answerStartedForResult(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-1")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Player"));
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        awaitReceived("nativeLoginSuccess");

        // The third-party login request must name google as its type and carry the expected app
        // id.
        assertEquals("google", server.last("/user/third_login").fields.get("type"));
        assertEquals("example-google-app-id", server.last("/user/third_login").fields.get("appid"));
        // Here the email is the second argument, where the guest case had "guest" plus uid. The
        // last two arguments are 1, 1 instead of the guest's 1, 0.
        assertTrue(receivedLine("nativeLoginSuccess").contains(", player@example.com, "));
        assertTrue(receivedLine("nativeLoginSuccess").endsWith(", 1, 1)"));
    }

    @Test
    public void facebookLoginResultAsksGraphForTheProfileThenLogsIn() {
        startGame();
        click(panel().getWindow().getDecorView(), R.id.btn_login_facebook);
        // The Facebook result uses plain token, user_id and name extras; the assertions below find
        // the token and name again in the server request.
        Intent login = answerStartedForResult(Activity.RESULT_OK, new Intent()
                .putExtra("token", "facebook-token-1").putExtra("user_id", "fb1").putExtra("name", "FB Player"));
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        awaitReceived("nativeLoginSuccess");

        assertEquals("facebook", server.last("/user/third_login").fields.get("type"));
        assertEquals("FB Player", server.last("/user/third_login").fields.get("name"));
        assertEquals("facebook-token-1", server.last("/user/third_login").fields.get("token"));
        // A Facebook login stores registration type 2.
        assertEquals(2, TOGameSDKSharedPreferences.getRegType(game));
    }

    @Test
    public void cancelledSignInsLogNobodyIn() {
        startGame();
        // Both sign-ins are cancelled with no result data. The panel must still be there for the
        // second click.
        click(panel().getWindow().getDecorView(), R.id.btn_login_facebook);
        answerStartedForResult(Activity.RESULT_CANCELED, null);
        click(panel().getWindow().getDecorView(), R.id.btn_login_google);
        answerStartedForResult(Activity.RESULT_CANCELED, null);

        // No third-party request was sent, nobody is logged in, and the panel stays open.
        assertNull(server.last("/user/third_login"));
        assertFalse(game.hasReceived("nativeLoginSuccess"));
        assertFalse(game.bridge.isLogin());
        assertTrue(panel().isShowing());
    }

    @Test
    public void tokenTheServerDoesNotAcceptStartsTheSignInAgain() {
        startGame();
        click(panel().getWindow().getDecorView(), R.id.btn_login_google);
        // The server refuses the token "bad". awaitRequest waits until that refusal has been
        // answered and processed.
        answerStartedForResult(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "bad"));
        awaitRequest("/user/third_login");

        assertFalse(game.hasReceived("nativeLoginSuccess"));
        // Succeeds only if the refusal made the SDK start the sign-in screen again, because
        // answerStartedForResult waits for a new started intent.
        answerStartedForResult(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-2"));
        awaitReceived("nativeLoginSuccess");
    }

    @Test
    public void agreementCheckboxGatesTheButtonsAndItsLinkShowsTheTerms() throws Exception {
        startGame();
        View panel = panel().getWindow().getDecorView();
        CheckBox agree = panel.findViewById(R.id.protocol_select_btn);
        // The agreement box starts checked.
        assertTrue(agree.isChecked());

        // Unchecking disables all three login buttons and dims each to 0.7 alpha.
        agree.performClick();
        for (int id : new int[]{R.id.btn_login_google, R.id.btn_login_facebook, R.id.btn_login_guest}) {
            assertFalse(panel.findViewById(id).isEnabled());
            assertEquals(0.7f, panel.findViewById(id).getAlpha(), 0.001f);
        }
        // Checking it again restores the guest button to enabled and full alpha.
        agree.performClick();
        assertTrue(panel.findViewById(R.id.btn_login_guest).isEnabled());
        assertEquals(1f, panel.findViewById(R.id.btn_login_guest).getAlpha(), 0.001f);

        // The terms link shows the protocol view and records in preferences that it is showing.
        click(panel, R.id.protocol_top1game);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.protocol).getVisibility());
        assertTrue(TOGameSDKSharedPreferences.getIsShowProtocol(game));
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        String terms = new java.util.Scanner(game.getAssets().open("terms.txt"), "UTF-8").useDelimiter("\\A").next().trim();
        // Literal backslash-n pairs in the asset are turned into newlines before comparing. The
        // panel must show the terms with that same conversion.
        assertEquals(terms.replace("\\n", "\n"), ((TextView) panel.findViewById(R.id.naTvContent)).getText().toString());

        // Closing hides the view and clears the stored flag.
        click(panel, R.id.naBtnClose);
        assertEquals(View.GONE, panel.findViewById(R.id.protocol).getVisibility());
        assertFalse(TOGameSDKSharedPreferences.getIsShowProtocol(game));
    }
}

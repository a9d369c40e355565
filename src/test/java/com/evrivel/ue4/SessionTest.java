/*
 * Drives the game activity through guest, Google and Facebook sign-in, then checks re-login on
 * restart, logout and account binding. Each test judges the outcome by three things: the requests
 * recorded by server, the session and uid kept in TOGameSDKSharedPreferences, and the native
 * callback lines the game received.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.draratec.example.GameTestBase;
import com.draratec.na.login.TopGameLoginDialog;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Re-login, logout and binding, as the game drives them through OverrideCallback. */
public class SessionTest extends GameTestBase {

    /**
     * Starts the game, taps the guest button and waits for the native login callback, so the uid
     * returned is the one the SDK stored for that guest.
     */
    private String guestLogin() {
        startGame();
        click(loginPanel(), R.id.btn_login_guest);
        awaitReceived("nativeLoginSuccess");
        return TOGameSDK.getInstance().getUserId(game);
    }

    @Test
    public void storedUserIsLoggedInAgainWithAFreshSession() {
        String uid = guestLogin();
        String firstSession = TOGameSDKSharedPreferences.getSession(game);
        // Tearing the activity down and starting it again keeps the stored uid in preferences.
        // That is what makes the second start log in again without any tap.
        controller.pause().stop().destroy();

        startGame();
        awaitReceived("nativeLoginSuccess");
        assertEquals(uid, server.last("/user/relogin").fields.get("uid"));
        // The callback opens with the uid and then "guest" joined to the uid: for uid 42 it starts
        // "nativeLoginSuccess(42, guest42, ". The session that follows is checked through
        // preferences instead.
        assertTrue(receivedLine("nativeLoginSuccess").startsWith("nativeLoginSuccess(" + uid + ", guest" + uid + ", "));
        // A re-login must hand out a new session, so the stored value may not equal the first
        // login's.
        assertNotEquals(firstSession, TOGameSDKSharedPreferences.getSession(game));
    }

    @Test
    public void refusedReloginLogsOutAndShowsThePanel() {
        // Seeds a stored uid before startup so the game tries a re-login with it; the test expects
        // the server to refuse that uid.
        TOGameSDKSharedPreferences.updateUid(RuntimeEnvironment.getApplication(), "99999");
        startGame();
        awaitReceived("nativeLogoutCallback");

        assertEquals("99999", server.last("/user/relogin").fields.get("uid"));
        assertFalse(game.hasReceived("nativeLoginSuccess"));
        assertFalse(game.bridge.isLogin());
        // Runs queued main-thread work so the login panel shown after the refused re-login exists
        // before it is looked up.
        idle();
        Dialog panel = latestDialog();
        assertTrue(panel instanceof TopGameLoginDialog && panel.isShowing());
    }

    @Test
    public void logoutClearsTheUserEndsProviderSessionsAndTellsServerAndGame() {
        startGame();
        click(loginPanel(), R.id.btn_login_google);
        // The email given here comes back as the second field of the logout callback below.
        answerStartedForResult(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-9")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "nine@example.com"));
        awaitReceived("nativeLoginSuccess");
        String uid = TOGameSDK.getInstance().getUserId(game);
        String session = TOGameSDKSharedPreferences.getSession(game);

        game.bridge.logout();
        awaitRequest("/user/logout");
        assertEquals("nativeLogoutCallback(" + uid + ", nine@example.com, " + session + ")", receivedLine("nativeLogoutCallback"));
        assertFalse(game.bridge.isLogin());
        assertEquals("", game.bridge.getUserInfo());
        // Logout must also end the Google and Facebook sign-ins, not only the SDK's own user
        // state.
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void bindingFacebookSucceedsAndACancelledGoogleBindIsAnError() {
        guestLogin();
        game.bridge.bindFacebook();
        // "token" and "name" are the extras the Facebook callback reads. The bind request that
        // follows must carry the current session in its session header.
        answerStartedForResult(Activity.RESULT_OK, new Intent().putExtra("token", "facebook-token-7").putExtra("name", "Seven"));
        awaitReceived("nativeBindSuccess");
        assertEquals(TOGameSDKSharedPreferences.getSession(game), server.last("/user/third_login_bind").headers.get("session"));

        game.bridge.bindGoogle();
        // A cancelled sign-in with no data carries no id token, and the game must see that as the
        // bind error.
        answerStartedForResult(Activity.RESULT_CANCELED, null);
        assertEquals("nativeBindError(Bind Error)", receivedLine("nativeBindError"));
    }
}

/*
 * Checks each report the game makes to the server: app open, zone choice, role creation, game
 * entry and large-amount feedback, plus the network warning. Requests reach the in-process server,
 * whose last request per path is read for headers and fields. Results come back as lines in
 * game.received or through SDK callbacks that append to the results list. Failure is forced by
 * pointing the togame.server system property at an unreachable local port, which makes the SDK
 * show a Retry alert. The property is pointed back at the test server before Retry is tapped.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.draratec.example.ExampleGameActivity;
import com.draratec.example.GameTestBase;
import com.draratec.platform.PlatformServer;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.bean.TOGameSDKBigAmountBean;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.callback.TOGameSDKBigAmountCallback;
import com.draratec.togame.callback.TOGameSDKCreateRoleCallback;
import com.draratec.togame.callback.TOGameSDKEnterGameCallback;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ReportTest extends GameTestBase {
    /**
     * Callbacks append here in arrival order, so indexes match the order of the calls;
     * awaitResults polls its size.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Starts the game and logs in as guest, waiting for the login line so a user id and session
     * exist.
     */
    private void guestLogin() {
        startGame();
        click(loginPanel(), R.id.btn_login_guest);
        awaitReceived("nativeLoginSuccess");
    }

    private AlertDialog awaitAlert() {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: an alert that was shown and dismissed earlier stays the
                // latest one until a new alert replaces it.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Sends a report while the server is unreachable, taps Retry with the server back, and waits
     * for the retried report's success.
     */
    private void retryAfterFailure(Runnable report, String success) {
        // The list is cleared under its own lock so an earlier success line cannot satisfy the
        // wait at the end.
        synchronized (game.received) {
            game.received.clear();
        }
        // Nothing is expected to listen on port 1 of loopback, so the report fails and the retry
        // alert appears.
        System.setProperty("togame.server", "http://127.0.0.1:1");
        report.run();
        AlertDialog retry = awaitAlert();
        // The address is restored before the tap, because Retry sends the report again.
        System.setProperty("togame.server", server.url());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReceived(success);
    }

    @Test
    public void gameOpenReportCarriesTheSdkHeadersAndTellsTheGame() {
        startGame();
        PlatformServer.Request open = server.last("/game/open_app");
        assertEquals("example-sign", open.headers.get("sign"));
        assertEquals("example-secret-id", open.headers.get("secret-id"));
        assertTrue(open.headers.containsKey("phone-adid"));
        assertEquals("1001", open.headers.get("game-id"));
        assertEquals("google", open.headers.get("channel"));
        assertEquals("android", open.headers.get("os"));
        // The app-start success is the first line the game receives after startGame.
        assertEquals("nativeAppStartReportSuccess()", game.received.get(0));
    }

    @Test
    public void unreachableServerShowsAFixedRetryDialogWhoseButtonReportsAgain() {
        // Set before the activity is built, so the very first open report fails.
        System.setProperty("togame.server", "http://127.0.0.1:1");
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        AlertDialog retry = awaitAlert();
        assertFalse(game.hasReceived("nativeAppStartReportSuccess"));
        // The alert cannot be cancelled, and tapping Retry once the address is restored resends
        // the report and dismisses the alert.
        assertFalse(shadowOf(retry).isCancelable());
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        System.setProperty("togame.server", server.url());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReceived("nativeAppStartReportSuccess");
        assertFalse(retry.isShowing());
    }

    @Test
    public void chosenZoneIsReportedAndARefusalOffersRetry() {
        startGame();
        game.bridge.chooseZoneServiceReport("s1");
        awaitReceived("nativeChooseServiceReportSuccess");
        assertEquals("s1", server.last("/game/select_server").fields.get("sid"));
        // The retried report carries the new zone s2.
        retryAfterFailure(() -> game.bridge.chooseZoneServiceReport("s2"), "nativeChooseServiceReportSuccess");
        assertEquals("s2", server.last("/game/select_server").fields.get("sid"));

        // An empty zone id is also answered with the Retry alert.
        game.bridge.chooseZoneServiceReport("");
        assertEquals("Retry", awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void createdRoleComesBackToTheGameAsTheServerStoredIt() {
        guestLogin();
        String uid = TOGameSDK.getInstance().getUserId(game);
        game.bridge.createRoleReport("s1", "r1", "Hero", "first");
        awaitReceived("nativeCreateRoleReportSuccess");
        // Fields the game did not pass come back as 0, and the user id is the logged-in guest's.
        assertEquals("nativeCreateRoleReportSuccess({\"userId\":\"" + uid + "\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"vip\":\"0\",\"level\":\"0\",\"hp\":\"0\",\"money\":\"0\",\"balance\":\"0\",\"remarks\":\"first\"})",
                receivedLine("nativeCreateRoleReportSuccess"));
        // The create-role request carries the stored session as a header.
        assertEquals(TOGameSDKSharedPreferences.getSession(game), server.last("/game/create_role").headers.get("session"));
        retryAfterFailure(() -> game.bridge.createRoleReport("s1", "r2", "Mage", "second"), "nativeCreateRoleReportSuccess");
        assertEquals("r2", server.last("/game/create_role").fields.get("role_id"));
    }

    @Test
    public void setRoleReachesTheCreateRoleCallbackAndARefusalIsAnSdkException() {
        startGame();
        TOGameSDK.getInstance().setToGameSDKCreateRoleCallback(new TOGameSDKCreateRoleCallback() {
            @Override
            public void onTOGameSDKCreate(TOGameSDKRoleBean roleBean) {
                results.add(roleBean.getRole_name());
            }

            @Override
            public void onTOGameSDKCreateError(Exception e) {
                results.add(e);
            }
        });
        TOGameSDK.getInstance().setRole(game, "s2", "r2", "Mage", "");
        awaitResults(1);
        // An empty role id reaches the error callback as a TOGameSDKException with code 44 and the
        // message checked below.
        TOGameSDK.getInstance().setRole(game, "s2", "", "Nobody", "");
        awaitResults(2);
        assertEquals("Mage", results.get(0));
        TOGameSDKException refused = (TOGameSDKException) results.get(1);
        assertEquals(44, refused.getCode());
        assertEquals("sid and role_id are required", refused.getMessage());
    }

    @Test
    public void enteringTheGameSendsRoleInfoAndTheGameGetsTheMergedRole() throws Exception {
        guestLogin();
        String uid = TOGameSDK.getInstance().getUserId(game);
        game.bridge.enterGameReport(uid, "s1", "r1", "Hero", "back", "3", "40", "77", "500", "9");
        awaitReceived("nativeEnterGameReportSuccess");
        org.json.JSONObject info = new org.json.JSONObject(server.last("/game/game_in").fields.get("role_info"));
        assertEquals("40", info.getString("level"));
        // The role info sent to the server is a JSON string field, and hp travels under the tili
        // key.
        assertEquals("77", info.getString("tili"));
        assertEquals("nativeEnterGameReportSuccess({\"userId\":\"" + uid + "\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"vip\":\"3\",\"level\":\"40\",\"hp\":\"77\",\"money\":\"500\",\"balance\":\"9\",\"remarks\":\"back\"})",
                receivedLine("nativeEnterGameReportSuccess"));
        // The retry uses level 42, so the last game_in request must carry 42 rather than 40.
        retryAfterFailure(() -> game.bridge.enterGameReport(uid, "s1", "r1", "Hero", "back", "3", "42", "77", "500", "9"), "nativeEnterGameReportSuccess");
        assertEquals("42", new org.json.JSONObject(server.last("/game/game_in").fields.get("role_info")).getString("level"));

        TOGameSDK.getInstance().setToGameSDKEnterGameCallback(new TOGameSDKEnterGameCallback() {
            @Override
            public void onTOGameSDKEnter(TOGameSDKRoleBean roleBean) {
                results.add(roleBean.getLevel());
            }

            @Override
            public void onTOGameSDKEnterError(Exception e) {
                results.add(e);
            }
        });
        // enterGame takes vip before level, so 41 is the level that reaches the callback.
        TOGameSDK.getInstance().enterGame(game, "s1", "r1", "Hero", "3", "41", "77", "500", "9", "back");
        awaitResults(1);
        assertEquals("41", results.get(0));
    }

    @Test
    public void bigAmountFeedbackReachesItsCallbackAndARefusalKeepsTheServerCode() {
        startGame();
        TOGameSDK.getInstance().setToGameSDKBigAmountCallback(new TOGameSDKBigAmountCallback() {
            @Override
            public void onTOGameSDKBigAmount(TOGameSDKBigAmountBean bean) {
                results.add(bean);
            }

            @Override
            public void onTOGameSDKBigAmountError(Exception e) {
                results.add(e);
            }
        });
        TOGameSDK.getInstance().bigAmount(game, "s1", "r1");
        awaitResults(1);
        assertTrue(results.get(0) instanceof TOGameSDKBigAmountBean);
        // The three-argument bigAmount sends an empty gameextend along with the app's package
        // name.
        assertEquals("", server.last("/game/customer_feedback").fields.get("gameextend"));
        assertEquals(game.getPackageName(), server.last("/game/customer_feedback").fields.get("package_name"));

        // An empty role id with an extra value fails, and the exception carries code 3.
        TOGameSDK.getInstance().bigAmount(game, "s1", "", "extra");
        awaitResults(2);
        assertEquals(3, ((TOGameSDKException) results.get(1)).getCode());
    }

    @Test
    public void networkWarningShowsItsDialog() {
        startGame();
        game.bridge.showAlertDialog();
        AlertDialog warning = awaitAlert();
        assertNotNull(warning);
        // The warning has a single acknowledgement button and a fixed network message.
        assertEquals("I know.", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Network exception.Please check the Internet connection.",
                shadowOf(warning).getMessage().toString());
    }

    /**
     * Runs the looper until at least count callbacks have arrived in results.
     */
    private void awaitResults(final int count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() >= count;
            }
        });
    }
}

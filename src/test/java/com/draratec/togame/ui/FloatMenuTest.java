/*
 * Drives the example game activity with Robolectric, opens the floating menu and checks what each
 * entry brings up: the news page, the login or account dialog, customer service, the notice
 * banners and the prompt to hide the menu. Each test begins with startGame. It then waits on
 * server requests, dialogs or received bridge lines through the base-class helpers, so steps run
 * in the order the main looper delivers them. tapMenu is the shared path: it expands the menu,
 * asserts the panel is visible and clicks an entry found from the window's decor view. The SDK's
 * shared preferences are read back directly to check the unread-news status and its timestamp.
 */
package com.draratec.togame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.draratec.example.GameTestBase;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.bean.TOGameSDKBannerBean;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Map;

/** The floating menu over the game, and the pages and banners it opens. */
public class FloatMenuTest extends GameTestBase {

    /**
     * Searches only the activity's own hierarchy, so it returns null once the floating view is
     * removed; several assertions rely on that.
     */
    private View menu(int id) {
        return game.findViewById(id);
    }

    private void tapMenu(int entry) {
        menu(R.id.t1gIvFloatView).performClick();
        // Fails here if the click on the float view did not expand the panel, rather than letting
        // the entry click below miss its target.
        assertEquals(View.VISIBLE, menu(R.id.t1gLlMenu).getRootView().findViewById(R.id.t1gRlMenu).getVisibility());
        // The decor view holds every view of the activity window, so the entry is found wherever
        // the menu placed it.
        click(game.getWindow().getDecorView(), entry);
    }

    @Test
    public void menuFollowsTheGameLifecycleAndItsDotFollowsTheNews() {
        startGame();
        assertNotNull(menu(R.id.t1gIvFloatView));
        assertEquals(View.GONE, menu(R.id.t1gRlMenu).getVisibility());
        // The dot is checked only after the message request has been seen, so the reply has had a
        // chance to arrive.
        awaitRequest("/cms/msgs");
        assertEquals(View.GONE, menu(R.id.t1gIvMsgDotNotify).getVisibility());

        click(loginPanel(), R.id.btn_login_guest);
        awaitReceived("nativeLoginSuccess");
        // A stored timestamp of 1000 is what the resumed menu must send; the assertion below
        // expects it as the timestr field.
        TOGameSDKSharedPreferences.saveMsgStatusTs(game, 1000);
        controller.pause();
        // Pausing the activity removes the floating view.
        assertNull(menu(R.id.t1gIvFloatView));
        // closeMenu is called while paused, and resuming must still bring the view back.
        TOGameSDK.getInstance().closeMenu();
        controller.resume();
        assertNotNull(menu(R.id.t1gIvFloatView));
        // Polls until the reply to the new message request turns the dot on; the stored status is
        // then 1.
        idleUntil(() -> menu(R.id.t1gIvMsgDotNotify).getVisibility() == View.VISIBLE);
        assertEquals("1000", server.last("/cms/msgs").fields.get("timestr"));
        assertEquals(1, TOGameSDKSharedPreferences.getMsgStatus(game));

        // With the pay callback cleared, the payment-fail link below is handled with no callback
        // set.
        TOGameSDK.getInstance().setToGameSDKPayCallback(null);
        tapMenu(R.id.t1gLlMsg);
        TOGameSDKWebSmallSize news = awaitDialog(TOGameSDKWebSmallSize.class);
        WebView newsPage = news.getView().findViewById(R.id.t1gWv);
        shadowOf(newsPage).getWebViewClient().shouldOverrideUrlLoading(newsPage, "top1game://payment/fail?message=none");
        // The fail link does not replace the page, so the last loaded address is still the news
        // page.
        assertEquals("https://mobi.gamenova.example/cms/news?gid=1001", shadowOf((WebView) news.getView().findViewById(R.id.t1gWv)).getLastLoadedUrl());
        // Opening the news hides the dot, resets the stored status to 0 and moves the stored
        // timestamp past 1000.
        assertEquals(View.GONE, menu(R.id.t1gIvMsgDotNotify).getVisibility());
        assertEquals(0, TOGameSDKSharedPreferences.getMsgStatus(game));
        assertTrue(TOGameSDKSharedPreferences.getMsgStatusTs(game) > 1000);

        // A full pause, stop and destroy must leave no floating view behind.
        controller.pause().stop().destroy();
        assertNull(game.findViewById(R.id.t1gIvFloatView));
    }

    @Test
    public void accountEntryOpensTheLoginChoiceOrTheAccountCentre() {
        startGame();
        tapMenu(R.id.t1gIvAccount);
        // Without a logged-in user the account entry opens the login choice; after the guest login
        // below it opens the account-validation dialog instead.
        awaitDialog(TOGameSDKLoginAll.class).dismiss();

        click(loginPanel(), R.id.btn_login_guest);
        awaitReceived("nativeLoginSuccess");
        tapMenu(R.id.t1gIvAccount);
        awaitDialog(TOGameSDKValidateAccount.class);
    }

    @Test
    public void customerServiceOpensThePageWithTheSdkHeaders() {
        startGame();
        tapMenu(R.id.t1gIvCustomer);
        // The serve entry starts a separate web activity rather than a dialog, so its intent is
        // read from the activity shadow.
        click(awaitDialog(TOGameSDKCustomerService.class).getView(), R.id.t1gTvCustomerServe);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(TOGameSDKWebActivity.class.getName(), page.getComponent().getClassName());

        // The captured intent is replayed into a new activity to inspect what its WebView loaded
        // and with which headers.
        TOGameSDKWebActivity web = Robolectric.buildActivity(TOGameSDKWebActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.t1gWv);
        assertEquals("https://mobi.sdk-vendor.example/cms/customer_chat?gid=1001", shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals("1001", headers.get("game-id"));
        assertEquals("example-sign", headers.get("sign"));
        // A payment-fail link becomes a nativePayError line carrying the URL-decoded message.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "top1game://payment/fail?message=Card%20declined");
        assertEquals("nativePayError(Card declined)", receivedLine("nativePayError"));
        web.findViewById(R.id.t1gIvClose).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void activityEntryShowsTheNoticeBannersWhoseTapOpensTheLinkAndNotTodayHolds() {
        startGame();
        tapMenu(R.id.t1gIvActive);
        TOGameSDKActive active = awaitDialog(TOGameSDKActive.class);
        // The notice request is sent with type android.
        assertEquals("android", server.last("/game/game_notice").fields.get("type"));
        View banner = active.getView().findViewById(R.id.t1gBanner);
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "/active/lists?notice=1", link.getDataString());

        ((CheckBox) active.getView().findViewById(R.id.t1gCbShow)).setChecked(true);
        click(active.getView(), R.id.t1gIvClose);
        // Checking the box and closing stores showToday as false.
        assertFalse(TOGameSDKSharedPreferences.showToday(game));
        // A banner dialog shown directly with an empty list must leave that stored flag false.
        TOGameSDKActive empty = new TOGameSDKActive();
        empty.setData(new ArrayList<TOGameSDKBannerBean>());
        empty.show(game.getFragmentManager(), "togamesdk_dialog_tag");
        idle();
        assertFalse(TOGameSDKSharedPreferences.showToday(game));
        int notices = server.requests().size();
        TOGameSDK.getInstance().showActive(game);
        idle();
        // With the flag false, showActive sends no notice request, so the request count does not
        // change.
        assertEquals(notices, server.requests().size());
    }

    @Test
    public void longPressOnCustomerServiceAsksBeforeHidingTheMenu() {
        startGame();
        menu(R.id.t1gIvFloatView).performClick();
        menu(R.id.t1gIvCustomer).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt cannot be cancelled; its negative button keeps the menu, and its positive
        // button below removes the floating view.
        assertFalse(shadowOf(ask).isCancelable());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(menu(R.id.t1gIvFloatView));

        menu(R.id.t1gIvFloatView).performClick();
        menu(R.id.t1gIvCustomer).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(menu(R.id.t1gIvFloatView));
    }
}

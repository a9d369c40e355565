/*
 * Opens the SDK's in-game web page and several dialog fragments directly, then checks what each
 * shows and what closing it reports to the game. The web test covers an events page, a payment
 * page whose close sends nativePayCancel, and a string that is not a page, which must open
 * nothing. The show helper and the StyledWhenCreated subclass let dialogs be shown under the SDK's
 * fragment tag and awaited through the base class. The last test reads support-library fields by
 * reflection to confirm that the navigation helpers leave the spinner popup unfocusable and set
 * the hide-navigation flag.
 */
package com.draratec.togame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draratec.example.GameTestBase;
import com.draratec.na.utils.HideNavBarUtil;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.bean.TOGameSDKCdkeyBean;
import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Field;

/** Web pages opened for the game, the dialogs that no flow opens yet, and the immersive helpers. */
public class WebAndDialogsTest extends GameTestBase {

    @Test
    public void eventsPageLoadsWithTheSdkHeadersAndClosingItReportsNothing() {
        startGame();
        TOGameSDK.getInstance().fbFuns(game, "s1", "r1");
        TOGameSDKWeb page = awaitDialog(TOGameSDKWeb.class);
        WebView web = page.getView().findViewById(R.id.t1gWv);
        // fbFuns builds the events address from the server id, role id and SDK version, and sends
        // the SDK headers with it.
        assertEquals("https://mobi.gamenova.example/active/lists?sid=s1&rid=r1&sdk-version=1.8.1", shadowOf(web).getLastLoadedUrl());
        assertEquals("example-secret-id", shadowOf(web).getLastAdditionalHttpHeaders().get("secret-id"));
        click(page.getView(), R.id.t1gIvClose);
        // Closing the events page reports no payment cancel, while closing the payment page opened
        // below does.
        assertFalse(game.hasReceived("nativePayCancel"));

        TOGameSDK.getInstance().showWebView(game, "https://mobi.gamenova.example/pay/page?order_id=1");
        click(awaitDialog(TOGameSDKWeb.class).getView(), R.id.t1gIvClose);
        assertTrue(game.hasReceived("nativePayCancel"));

        TOGameSDK.getInstance().showWebView(game, "not a page");
        idle();
        // A value that is not a URL shows no web dialog at all.
        assertNull(dialog(TOGameSDKWeb.class));
    }

    /**
     * Shows the fragment under the tag the SDK uses and returns its view once a dialog of the
     * fragment's own class is up.
     */
    private View show(DialogFragment dialog) {
        dialog.show(game.getFragmentManager(), "togamesdk_dialog_tag");
        return awaitDialog(dialog.getClass()).getView();
    }

    /** A dialog that styles the dialog it creates, before the fragment holds it. */
    public static class StyledWhenCreated extends TOGameSDKBaseDialog {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialogStyle(dialog);
            return dialog;
        }
    }

    @Test
    public void dialogsThatCallersShowOpenWithTheirLayoutAndClose() {
        startGame();
        // Showing and dismissing this confirms that dialogStyle works on a dialog built inside
        // onCreateDialog.
        new StyledWhenCreated().show(game.getFragmentManager(), "togamesdk_dialog_tag");
        awaitDialog(StyledWhenCreated.class).dismiss();
        TOGameSDKRegisterSuccess registered = new TOGameSDKRegisterSuccess();
        registered.setUsername("ann@example.com");
        registered.setPassword("secret1");
        View view = show(registered);
        // Username and password set before showing appear in the account and password fields.
        assertEquals("ann@example.com", ((TextView) view.findViewById(R.id.t1gTvAccount)).getText().toString());
        assertEquals("secret1", ((TextView) view.findViewById(R.id.t1gTvPassword)).getText().toString());
        click(view, R.id.t1gIvClose);

        TOGameSDKGetGiftSuccess gift = new TOGameSDKGetGiftSuccess();
        gift.setCdkeyBean(new Gson().fromJson("{\"cdkey\":\"K3Y\",\"gift_name\":\"Starter\"}", TOGameSDKCdkeyBean.class));
        view = show(gift);
        assertEquals("K3Y", ((TextView) view.findViewById(R.id.t1gTvGiftNumber)).getText().toString());
        // The copy button puts the bean's cdkey on the primary clip, which is read back from the
        // clipboard service.
        click(view, R.id.t1gTvCopy);
        assertEquals("K3Y", ((android.content.ClipboardManager) game.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        click(view, R.id.t1gIvClose);

        TOGameSDKTest message = new TOGameSDKTest();
        message.setMsg("支付結果失敗");
        view = show(message);
        assertEquals("支付結果失敗", ((TextView) view.findViewById(R.id.t1gTvMsg)).getText().toString());
        // The message dialog closes through its ok button rather than a close icon.
        click(view, R.id.tvOk);

        click(show(new TOGameSDKServiceEmail()), R.id.t1gIvClose);
        click(show(new TOGameSDKMyCard()), R.id.t1gIvClose);
        click(show(new TOGameSDKAgreement()), R.id.t1gTvAgree);
        // The agreement dialog closes through agree, and the wait confirms that no fragment
        // remains under the SDK tag.
        idleUntil(() -> game.getFragmentManager().findFragmentByTag("togamesdk_dialog_tag") == null);
    }

    @Test
    public void spinnerDropdownTakesNoFocusSoTheBarsStayHidden() throws Exception {
        startGame();
        // Built in dropdown mode, so the spinner holds a ListPopupWindow in its mPopup field.
        AppCompatSpinner spinner = new AppCompatSpinner(game, null, android.R.attr.spinnerStyle, android.widget.Spinner.MODE_DROPDOWN, game.getTheme());
        HideNavBarUtil.hideSpinnerSystemUi(spinner);
        // Neither popup is public, so reflection reads the spinner's list popup and then that
        // popup's own PopupWindow.
        Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        Field window = ListPopupWindow.class.getDeclaredField("mPopup");
        window.setAccessible(true);
        // An unfocusable popup window does not take focus from the activity window.
        assertFalse(((PopupWindow) window.get(popup.get(spinner))).isFocusable());

        View decor = game.getWindow().getDecorView();
        HideNavBarUtil.hideNavigationBar(decor);
        // hideNavigationBar must set the hide-navigation bit in the decor view's system UI flags.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }
}

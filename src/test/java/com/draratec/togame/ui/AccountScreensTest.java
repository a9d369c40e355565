/*
 * Taps through the SDK's account screens the way a player would: the login choice, account login
 * with its remembered history, registration and form checks, and the account centre. The account
 * centre covers binding a guest, changing the password, verifying email and phone, and logging
 * out, and the tests also recover a forgotten password. The helpers build on each other:
 * openAccountLogin goes through the login choice to the account form, and register starts from
 * that form and waits until the bridge reports a login. clickOnItem lays a list out so its rows
 * exist before tapping one. Results are checked against the fields of the last server request, the
 * toasts, the native calls and the stored preferences. Phone and email codes are read back with
 * server.code.
 */
package com.draratec.togame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratec.example.GameTestBase;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The SDK's own login, register, find-password and account-centre screens, as a player taps them. */
public class AccountScreensTest extends GameTestBase {

    /**
     * Every call goes through the login choice again, so it also works after a logout has reset
     * the screens.
     */
    private View openAccountLogin() {
        TOGameSDK.getInstance().showLoginView(game);

        click(awaitDialog(TOGameSDKLoginAll.class).getView(), R.id.t1gTvTop1);
        return awaitDialog(TOGameSDKLogin.class).getView();
    }

    private void register(String email, String password) {
        click(openAccountLogin(), R.id.t1gTvRegister);
        View form = awaitDialog(TOGameSDKRegister.class).getView();
        type(form, R.id.t1gEtAccount, email);
        type(form, R.id.t1gEtPassword, password);
        type(form, R.id.t1gEtPasswordAgain, password);
        click(form, R.id.t1gTvRegister);
        // Waits on the bridge, since a successful registration logs the player straight in.
        idleUntil(() -> game.bridge.isLogin());
    }

    private View clickOnItem(RecyclerView list, int position, int childId) {
        // An exact 600x600 measure and layout bind the visible rows; without it,
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        click(item, childId);
        return item;
    }

    @Test
    public void loginChoiceLogsAGuestInAndItsCheckboxGatesEveryWay() {
        startGame();
        TOGameSDK.getInstance().showLoginView(game);
        View choice = awaitDialog(TOGameSDKLoginAll.class).getView();
        ((CheckBox) choice.findViewById(R.id.t1gCbXy)).performClick();
        for (int id : new int[]{R.id.t1gLlLogin, R.id.t1gFacebookLogin, R.id.t1gTvGoogle, R.id.t1gTvTop1}) {
            assertFalse(choice.findViewById(id).isEnabled());
        }
        ((CheckBox) choice.findViewById(R.id.t1gCbXy)).performClick();
        // Re-checks first, then opens the agreement and dismisses it to get back to the choice.
        click(choice, R.id.t1gTvAgreement);
        awaitDialog(TOGameSDKAgreement.class).dismiss();

        // This row is the guest login; its uuid must match the stored one, and showLoginView then
        // returns true.
        click(choice, R.id.t1gLlLogin);
        awaitReceived("nativeLoginSuccess");
        assertEquals(TOGameSDKSharedPreferences.getUUID(game), server.last("/user/fast_reg").fields.get("uuid"));
        assertTrue(TOGameSDK.getInstance().showLoginView(game));
    }

    @Test
    public void loginChoiceSignsInWithGoogleThroughItsOwnResult() {
        startGame();
        TOGameSDK.getInstance().showLoginView(game);
        click(awaitDialog(TOGameSDKLoginAll.class).getView(), R.id.t1gTvGoogle);
        // This result has no display name, unlike the panel test's result.
        answerStartedForResult(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-5")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "five@example.com"));
        awaitReceived("nativeLoginSuccess");
        assertEquals("google", server.last("/user/third_login").fields.get("type"));
        // A successful login closes the choice dialog.
        idleUntil(() -> dialog(TOGameSDKLoginAll.class) == null);
    }

    @Test
    public void registeredAccountIsRememberedPickedForLoginAndRemoved() {
        startGame();
        register("ann@example.com", "secret1");
        // The password is sent as string2MD5 of the plain text, not as the plain text.
        assertEquals(TOGameSDKUtils.string2MD5("secret1"), server.last("/user/register").fields.get("password"));
        assertEquals("ann@example.com", TOGameSDKSharedPreferences.getUsername(game));
        // The stored account history must not contain the plain password.
        assertFalse(game.getSharedPreferences("to_game_sdk_account_history", 0).getString("togamesdk_account_history", "").contains("secret1"));
        game.bridge.logout();
        idle();

        View login = openAccountLogin();
        // The history icon shows one remembered account.
        click(login, R.id.t1gIvHistory);
        RecyclerView history = login.findViewById(R.id.t1gRvHistory);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getItemCount());
        // Picking it fills only the account; the password field stays empty until typed.
        clickOnItem(history, 0, R.id.t1gTvAccount);
        assertEquals("ann@example.com", ((TextView) login.findViewById(R.id.t1gEtAccount)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.t1gEtPassword)).getText().toString());
        type(login, R.id.t1gEtPassword, "secret1");
        click(login, R.id.t1gTvLogin);
        awaitReceived("nativeLoginSuccess");
        assertEquals("ann@example.com", server.last("/user/login").fields.get("username"));
        game.bridge.logout();

        click(openAccountLogin(), R.id.t1gIvHistory);
        // The remove icon on the only row empties the stored history.
        clickOnItem((RecyclerView) awaitDialog(TOGameSDKLogin.class).getView().findViewById(R.id.t1gRvHistory), 0, R.id.t1gIvRemove);
        assertTrue(TOGameSDKSharedPreferences.getAccountHistory(game).isEmpty());
    }

    @Test
    public void formsCheckTheirInputBeforeAnythingIsSent() {
        startGame();
        View login = openAccountLogin();
        // With the account empty, login stops at a toast.
        click(login, R.id.t1gTvLogin);
        awaitToast("請輸入信箱/手機號碼");
        type(login, R.id.t1gEtAccount, "ann@example.com");
        // A three-character password gets the password tip toast.
        type(login, R.id.t1gEtPassword, "123");
        click(login, R.id.t1gTvLogin);
        awaitToast(game.getString(R.string.t1g_error_input_password_tip));

        click(login, R.id.t1gTvRegister);
        View form = awaitDialog(TOGameSDKRegister.class).getView();
        // Registration rejects a value that is not an email.
        type(form, R.id.t1gEtAccount, "not-an-email");
        click(form, R.id.t1gTvRegister);
        awaitToast(game.getString(R.string.t1g_error_input_email));
        type(form, R.id.t1gEtAccount, "ann@example.com");
        type(form, R.id.t1gEtPassword, "secret1");
        // Mismatched passwords give the not-equals toast.
        type(form, R.id.t1gEtPasswordAgain, "secret2");
        click(form, R.id.t1gTvRegister);
        awaitToast(game.getString(R.string.t1g_error_password_not_equals));
        TOGameSDK.getInstance().showBindView();
        View bind = awaitDialog(TOGameSDKBindingAccount.class).getView();
        type(bind, R.id.t1gEtAccount, "bob@example.com");
        // Binding with this five-character password gives the input-password toast.
        type(bind, R.id.t1gEtPassword, "12345");
        click(bind, R.id.t1gTvBind);
        awaitToast(game.getString(R.string.t1g_error_input_password));
        // None of the refused forms reached the server.
        assertNull(server.last("/user/login"));
        assertNull(server.last("/user/register"));
        assertNull(server.last("/user/bind"));
    }

    @Test
    public void accountCentreBindsAGuestChangesItsPasswordAndVerifiesEmailAndPhone() {
        startGame();
        click(loginPanel(), R.id.btn_login_guest);
        awaitReceived("nativeLoginSuccess");

        TOGameSDK.getInstance().showAccount();
        View centre = awaitDialog(TOGameSDKValidateAccount.class).getView();
        // A guest's tip includes the tourist string.
        assertTrue(((TextView) centre.findViewById(R.id.t1gTvAccountTip)).getText().toString().contains(game.getString(R.string.t1g_account_tourist)));
        // The email gift button asks /user/state first and then tells a guest that email
        // verification is needed.
        click(centre, R.id.t1gTvGetByEmail);
        awaitRequest("/user/state");
        awaitToast(game.getString(R.string.t1g_need_email_check));
        click(centre, R.id.t1gTvBindingAccount);
        View bind = awaitDialog(TOGameSDKBindingAccount.class).getView();
        type(bind, R.id.t1gEtAccount, "bob@example.com");
        type(bind, R.id.t1gEtPassword, "secret1");
        type(bind, R.id.t1gEtPasswordAgain, "secret1");
        click(bind, R.id.t1gTvBind);
        // Binding reports to the game and moves user state to 1.
        awaitReceived("nativeBindSuccess");
        assertEquals(1, TOGameSDK.getInstance().getUserState(game));

        TOGameSDK.getInstance().showAccount();
        centre = awaitDialog(TOGameSDKValidateAccount.class).getView();
        // After binding, the tip is exactly the account string in parentheses.
        assertEquals("(" + game.getString(R.string.t1g_account_top1) + ")", ((TextView) centre.findViewById(R.id.t1gTvAccountTip)).getText().toString());
        click(centre, R.id.t1gTvModifyPwd);
        View modify = awaitDialog(TOGameSDKModifyPassword.class).getView();
        type(modify, R.id.t1gEtOldPassword, "wrong12");
        type(modify, R.id.t1gEtNewPassword, "secret2");
        type(modify, R.id.t1gEtNewPasswordAgain, "secret2");
        // A wrong old password reaches the server, which refuses it with a toast.
        click(modify, R.id.t1gTvModify);
        awaitRequest("/user/change_pwd");
        awaitToast("舊密碼錯誤");
        type(modify, R.id.t1gEtOldPassword, "secret1");
        click(modify, R.id.t1gTvModify);
        idle();
        // On the retry, the new password is sent as its MD5.
        assertEquals(TOGameSDKUtils.string2MD5("secret2"), server.last("/user/change_pwd").fields.get("passwordnew"));
        // The change-password dialog closes itself after success.
        idleUntil(() -> dialog(TOGameSDKModifyPassword.class) == null);

        click(centre, R.id.t1fTvEmailValidate);
        View email = awaitDialog(TOGameSDKValidateEmail.class).getView();
        type(email, R.id.t1gEtEmail, "bob@example.com");
        click(email, R.id.t1gTvSendEmail);
        awaitRequest("/user/bind_email");
        awaitToast("信箱已驗證");
        // Resets the stored user state to 0 before tapping modify password again; the dialog still
        // opens and is dismissed unused.
        TOGameSDKSharedPreferences.updateUserState(game, 0);
        click(centre, R.id.t1gTvModifyPwd);
        awaitDialog(TOGameSDKModifyPassword.class).dismiss();

        click(centre, R.id.t1gTvPhoneValidate);
        View phone = awaitDialog(TOGameSDKValidatePhone.class).getView();
        View area = phone.findViewById(R.id.t1gTvPhoneArea);
        // Waits until the area-code label has loaded its default.
        idleUntil(() -> "台灣886".equals(((TextView) area).getText().toString()));
        type(phone, R.id.t1gEtPhone, "912345678");
        click(phone, R.id.t1gTvGetCode);
        // The get-code button disables once a code request is under way.
        idleUntil(() -> !phone.findViewById(R.id.t1gTvGetCode).isEnabled());
        // The server keys codes by area code plus number: "886" + "912345678" gives
        // "886912345678".
        type(phone, R.id.t1gEtCode, server.code("886912345678"));
        click(phone, R.id.t1gTvValidateOK);
        awaitRequest("/user/phone_bind");
        awaitToast("手機已驗證");

        click(centre, R.id.t1gTvGetByPhone);
        awaitRequest("/user/state");
        awaitToast(game.getString(R.string.t1g_gift_toast));
        // After the email and phone steps and the gift request, user state reads 13.
        assertEquals(13, TOGameSDK.getInstance().getUserState(game));

        // Logging out returns to the login choice, tells the game, clears the login, and sends the
        // session header to /user/logout.
        click(centre, R.id.t1gLlLogout);
        awaitDialog(TOGameSDKLoginAll.class);
        assertTrue(game.hasReceived("nativeLogoutCallback"));
        assertFalse(game.bridge.isLogin());
        assertTrue(server.last("/user/logout").headers.containsKey("session"));
    }

    @Test
    public void phoneCodeAsksForAnAreaCodeWhenNoneCouldBeLoaded() {
        startGame();
        // With the server unreachable, no area codes load, so asking for a code gives a toast to
        // choose one.
        System.setProperty("togame.server", "http://127.0.0.1:1");
        new TOGameSDKValidatePhone().show(game.getFragmentManager(), "togamesdk_dialog_tag");
        View phone = awaitDialog(TOGameSDKValidatePhone.class).getView();
        type(phone, R.id.t1gEtPhone, "912345678");
        click(phone, R.id.t1gTvGetCode);
        awaitToast(game.getString(R.string.t1g_please_select_areacode));
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCodeOrMailed() {
        startGame();
        register("cat@example.com", "secret1");
        TOGameSDK.getInstance().showAccount();
        click(awaitDialog(TOGameSDKValidateAccount.class).getView(), R.id.t1gTvPhoneValidate);
        View phone = awaitDialog(TOGameSDKValidatePhone.class).getView();
        // Waits for the area label before opening its list.
        idleUntil(() -> ((TextView) phone.findViewById(R.id.t1gTvPhoneArea)).length() > 0);
        type(phone, R.id.t1gEtPhone, "612345678");
        click(phone, R.id.t1gTvPhoneArea);
        // Row 1 is picked; its code, with 612345678, gives the key "852612345678" read below.
        clickOnItem((RecyclerView) phone.findViewById(R.id.t1gRvAreaNum), 1, R.id.t1gTvAreaCode);
        click(phone, R.id.t1gTvGetCode);
        // Waits until the server has issued that code before typing it.
        idleUntil(() -> server.code("852612345678") != null);
        type(phone, R.id.t1gEtCode, server.code("852612345678"));
        click(phone, R.id.t1gTvValidateOK);
        awaitToast("手機已驗證");
        game.bridge.logout();
        idle();

        click(openAccountLogin(), R.id.t1gTvFindPassword);
        click(awaitDialog(TOGameSDKFindPassword.class).getView(), R.id.t1gTvFindByPhone);
        View reset = awaitDialog(TOGameSDKFindPasswordByPhone.class).getView();
        idleUntil(() -> ((TextView) reset.findViewById(R.id.t1gTvPhoneArea)).length() > 0);
        click(reset, R.id.t1gTvPhoneArea);
        clickOnItem((RecyclerView) reset.findViewById(R.id.t1gRvAreaNum), 1, R.id.t1gTvAreaCode);
        type(reset, R.id.t1gEtPhone, "612345678");
        click(reset, R.id.t1gTvGetCode);
        awaitRequest("/user/phone_ver_pwd");
        // Moves the main looper clock on 61 seconds so the get-code countdown finishes and the
        // button text returns to its start.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(game.getString(R.string.t1g_get_code), ((TextView) reset.findViewById(R.id.t1gTvGetCode)).getText().toString());
        type(reset, R.id.t1gEtCode, server.code("852612345678"));
        type(reset, R.id.t1gEtNewPassword, "secret3");
        type(reset, R.id.t1gEtNewPasswordAgain, "secret3");
        click(reset, R.id.t1gTvResetPassword);
        awaitRequest("/user/chpwd_by_phone");
        awaitToast("密碼已重設");

        // The reset password now logs the account in.
        View login = openAccountLogin();
        type(login, R.id.t1gEtAccount, "cat@example.com");
        type(login, R.id.t1gEtPassword, "secret3");
        click(login, R.id.t1gTvLogin);
        awaitReceived("nativeLoginSuccess");
        game.bridge.logout();

        click(openAccountLogin(), R.id.t1gTvFindPassword);
        click(awaitDialog(TOGameSDKFindPassword.class).getView(), R.id.t1gTvCustomerServe);
        // Customer service opens TOGameSDKWebActivity as a separate activity, not a dialog.
        assertEquals(TOGameSDKWebActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        click(openAccountLogin(), R.id.t1gTvFindPassword);
        click(awaitDialog(TOGameSDKFindPassword.class).getView(), R.id.t1gTvFindByEmail);
        View mail = awaitDialog(TOGameSDKFindPasswordByEmail.class).getView();
        type(mail, R.id.t1gEtEmail, "cat@example.com");
        click(mail, R.id.t1gTvSendEmail);
        awaitRequest("/user/getpwd_email");
        awaitToast("重設密碼信件已寄出");
        // Sending the reset mail leaves a code on the server under the email.
        assertNotNull(server.code("cat@example.com"));
    }
}

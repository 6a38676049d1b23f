/*
 * Drives the account centre end to end through its dialogs' views, against the local server that
 * AppHarness.control queries for hit counts and SMS codes and uses to set the minimum version.
 * Each test stores a fresh harness in app, and the After method closes it. The helpers find views
 * by resource name, type text, click, and then idle the main looper so posted work runs. advance
 * moves the looper clock forward to drive countdowns and timers. A login counts as done when the
 * WebView's last loaded URL carries an onLoginSuccResp call with the user name. shown returns the
 * most recent showing dialog of a given type.
 */
package com.zallato.center;

import static com.yx.sanhai.AppHarness.control;
import static com.yx.sanhai.AppHarness.idle;
import static com.yx.sanhai.AppHarness.latestDialog;
import static com.yx.sanhai.AppHarness.view;
import static com.yx.sanhai.AppHarness.waitFor;
import static com.yx.sanhai.AppHarness.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yx.sanhai.AppHarness;
import com.zallato.center.bean.ZallaToAdPopBean;
import com.zallato.center.bean.ZallaToPayBean;
import com.zallato.center.dialog.AutoLoginDialog;
import com.zallato.center.dialog.CustomAlertDialog;
import com.zallato.center.dialog.MainDialog;
import com.zallato.center.dialog.NormalDialog;
import com.zallato.center.dialog.PhoneBindDialog;
import com.zallato.center.dialog.PhoneChoiceAccounDialog;
import com.zallato.center.dialog.PhoneDialog;
import com.zallato.center.dialog.QuickRegisterSuccessDialog;
import com.zallato.center.dialog.RealNameDialog;
import com.zallato.center.dialog.UpdateDialog;
import com.zallato.center.listener.PayListener;
import com.zallato.center.utils.AdDao;
import com.zallato.center.utils.NoticeDao;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.Utils;
import com.zallato.center.widget.ConfigurableFloatView;
import com.zallato.sdk.plugin.ZallaToUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.UUID;

/**
 * The account centre's jobs (C1-C15 of JOBS.md), from the page's callLogin or the centre's public
 * calls, through the dialogs' views. Role upload and the exit confirm are in BridgeJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /**
     * Used as the adult ID number. After real-name submission the SDK reports an age of at least
     * 18.
     */
    private static final String ADULT_ID = "110105199003071239";
    /**
     * Used as the minor ID number. It brings in the play-time limits tested below.
     */
    private static final String MINOR_ID = "110105201506011238";

    /**
     * Null when a test fails before launching, so close skips it.
     */
    private AppHarness app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void theLoginDialogChecksItsFieldsShowsTheServersNoticesAndBackCancels() {
        app = AppHarness.launch();
        // Waiting for the update check first makes the marquee show the server's notice and not
        // the default one.
        waitFor("the update check", () -> Consts.paomadengtext != null);
        Dialog main = mainDialog();
        assertEquals("欢迎来到游戏！", text(main, "marquee_1"));
        // submitLogin returns the latest toast. Length checks on the name and password run before
        // any request is sent.
        assertEquals("请输入6-15位用户名", submitLogin(main, "abc", "pass123456"));
        assertEquals("请输入6-30位密码", submitLogin(main, "phoneuser1", "12345"));

        submitLogin(main, "phoneuser1", "wrongpass1");
        // A failed login opens a new MainDialog instance, so the wait looks for one that is not
        // main.
        waitFor("the dialog again", () -> latestDialog() instanceof MainDialog && latestDialog() != main);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        waitForLog("登录失败:login failed");

        Dialog again = latestDialog();
        // The back key closes the dialog and logs the login as cancelled.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(again.isShowing());
        waitForLog("登录失败:login cancelled");
    }

    @Test
    public void aRememberedAccountIsOfferedForThreeSecondsAndItsTokenLogsInFromTheHistory() {
        app = AppHarness.launch();
        app.login("phoneuser1", "pass123456");
        // The relaunch stays within one test, so the account and token saved by the first login
        // are still there.
        relaunch();
        prompt();
        Dialog auto = latestDialog();
        String before = text(auto, "pj_btn_switch_uid");
        advance(1000);
        String after = text(auto, "pj_btn_switch_uid");
        // Index 5 is the digit inside the parentheses. Either of two values is accepted because a
        // tick may already have passed, but one second must lower it by exactly one, for example
        // from 3s to 2s.
        assertTrue(before + ", " + after, before.matches("切换账号\\([23]s\\)") && after.matches("切换账号\\([12]s\\)")
                && before.charAt(5) - after.charAt(5) == 1);
        click(auto, "pj_btn_switch_uid");
        Dialog main = latestDialog();
        assertFalse(auto.isShowing());
        assertEquals("phoneuser1", text(main, "pj_main_login_username"));
        // A remembered account fills the placeholder password constant and not its real password.
        assertEquals(Consts.LOGINED_DEFAULT_PASSWORD, text(main, "pj_main_login_password"));
        advance(3000);
        // After the switch, running past the countdown must leave the same dialog in place, which
        // shows the countdown was cancelled.
        assertEquals("the cancelled countdown checked a token", main, latestDialog());

        ListView history = view(main, "pj_main_login_userlist");
        click(main, "pj_main_login_expand");
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(2, history.getCount());
        // Picking position 1 selects the second account. This fills the form and collapses the
        // list.
        history.performItemClick(null, 1, 1);
        assertEquals(View.GONE, history.getVisibility());
        assertEquals("phoneuser2", text(main, "pj_main_login_username"));
        assertEquals(Consts.LOGINED_DEFAULT_PASSWORD, text(main, "pj_main_login_password"));
        click(main, "pj_main_login_expand");
        View row = history.getAdapter().getView(0, null, history);
        // The row's imgsq button also collapses the list and shows the login button again.
        row.findViewById(ResourceUtils.getId(app.activity, "imgsq")).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, view(main, "pj_main_login_entry").getVisibility());
        click(main, "pj_main_login_entry");
        waitForLogin("phoneuser2");
    }

    @Test
    public void afterTheCountdownTheTokenLogsInAndARefusedTokenIsForgotten() {
        app = AppHarness.launch();
        app.login("phoneuser1", "pass123456");
        relaunch();
        prompt();
        Dialog auto = latestDialog();
        assertTrue(auto instanceof AutoLoginDialog);
        // At 2900 ms the switch button is still showing. At 3000 ms it hides and the token login
        // starts.
        advance(2900);
        assertEquals(View.VISIBLE, view(auto, "pj_btn_switch_uid").getVisibility());
        assertEquals(auto, latestDialog());
        advance(100);
        assertEquals(View.GONE, view(auto, "pj_btn_switch_uid").getVisibility());
        waitForLogin("phoneuser1");

        // A token the server never issued stands for one it has forgotten.
        Utils.saveUserToken("phoneuser1", "never-issued");
        // This second prompt runs the countdown again with the bad token saved.
        prompt();
        advance(3000);
        waitFor("the login dialog", () -> latestDialog() instanceof MainDialog);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The refused token is erased, so the lookup returns an empty string and the password
        // field is left empty.
        assertEquals("", Utils.getTokenByUserName("phoneuser1"));
        assertEquals("", text(latestDialog(), "pj_main_login_password"));
    }

    @Test
    public void registerChecksItsFormAndANewAccountIsAskedToBindItsPhone() {
        app = AppHarness.launch();
        prompt();
        click(latestDialog(), "btn_login_register");
        Dialog form = latestDialog();
        click(form, "btn_register_licence");
        // The licence link opens the H5 page, with the address in the url extra.
        assertEquals("https://uc.gamecenter.example/pages/agreement.htm", nextPage().getStringExtra("url"));
        // Each case is checked in turn: illegal name characters, special characters in the
        // password, an empty confirmation, and a mismatch.
        assertEquals("账号包含不合法字符", submitRegister(form, "abc#defg", "pass1234", "pass1234"));
        assertEquals("密码不能包含特殊字符", submitRegister(form, "abcdefg", "pass#1234", "pass#1234"));
        assertEquals("请输入确认密码", submitRegister(form, "abcdefg", "pass1234", ""));
        assertEquals("两次输入的密码不一致", submitRegister(form, "abcdefg", "pass1234", "pass4321"));
        // An existing name is refused after the request, which returns the user to the login
        // dialog with a toast.
        submitRegister(form, "phoneuser1", "pass1234", "pass1234");
        waitFor("the login dialog", () -> latestDialog() instanceof MainDialog);
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());

        click(latestDialog(), "pj_main_title_regist");
        String name = freshName();
        submitRegister(latestDialog(), name, "pass1234", "pass1234");
        waitForLogin(name);
        // A newly registered account is asked to bind a phone once it has logged in.
        Dialog bind = shown(PhoneBindDialog.class);
        type(bind, "et_phone_account", "1234");
        click(bind, "btn_phone_bind_smscode");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String mobile = freshMobile();
        type(bind, "et_phone_account", mobile);
        String code = requestCode(bind, "btn_phone_bind_smscode", mobile);
        // The countdown shows 120 or 119 depending on whether a second has already ticked.
        assertTrue(text(bind, "btn_phone_bind_smscode").matches("\\((120|119)\\) 秒后可重新发送"));
        type(bind, "et_phone_bind_smscode", code);
        click(bind, "btn_phone_bind");
        waitFor("the bind", () -> !bind.isShowing());
    }

    @Test
    public void oneKeyRegisterShowsTheNewNameAndPasswordAndClosingAsksToBindAPhone() {
        app = AppHarness.launch();
        prompt();
        click(latestDialog(), "btn_login_register");
        click(latestDialog(), "btn_login_onekey");
        waitFor("the new account", () -> shown(QuickRegisterSuccessDialog.class) != null);
        Dialog quick = shown(QuickRegisterSuccessDialog.class);
        String name = text(quick, "pj_quick_regist_username");
        // The generated name is yk followed by six digits, and the password is eight lowercase hex
        // characters.
        assertTrue(name, name.matches("yk\\d{6}"));
        assertTrue(text(quick, "pj_quick_regist_password").matches("[0-9a-f]{8}"));
        waitForLogin(name);
        // The bind prompt is held back until the success dialog is closed.
        assertNull(shown(PhoneBindDialog.class));
        click(quick, "pj_quick_regist_close");
        assertFalse(quick.isShowing());
        assertNotNull(shown(PhoneBindDialog.class));
    }

    @Test
    public void aNewNumberLogsInWithItsSmsCodeAfterTheCountdownStarts() {
        app = AppHarness.launch();
        prompt();
        Dialog phone = latestDialog();
        // A ten-digit number is refused before any code is requested.
        type(phone, "et_phone_account", "2390000000");
        click(phone, "btn_login_getsmscode");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String mobile = freshMobile();
        type(phone, "et_phone_account", mobile);
        String code = requestCode(phone, "btn_login_getsmscode", mobile);
        String first = text(phone, "btn_login_getsmscode");
        assertTrue(first, first.matches("\\((120|119)\\) 秒后可重新发送"));
        assertFalse(view(phone, "btn_login_getsmscode").isClickable());
        advance(1000);
        // The three digits inside the parentheses are read and lowered by one, for example (120)
        // becomes (119) after one second.
        int left = Integer.parseInt(first.substring(1, 4)) - 1;
        assertEquals("(" + left + ") 秒后可重新发送", text(phone, "btn_login_getsmscode"));
        // A two-digit code is refused, because four to six digits are required.
        type(phone, "et_login_smscode", "12");
        click(phone, "btn_login_entry");
        assertEquals("请输入4-6位验证码", ShadowToast.getTextOfLatestToast());
        type(phone, "et_login_smscode", code);
        click(phone, "btn_login_entry");
        // A phone login's user name is m followed by the number from its fourth digit, for example
        // 13712345678 becomes m12345678.
        waitForLogin("m" + mobile.substring(3));

        // A special channel locks the form to the cached phone; its login button verifies the token.
        phone.show();
        ((PhoneDialog) phone).unusualChannel();
        assertFalse(view(phone, "et_phone_account").isEnabled());
        assertEquals(mobile, text(phone, "et_phone_account"));
        assertTrue(view(phone, "btn_login_entry").isEnabled());
        // Blanking the page lets waitForLogin see a new login load and not the one before.
        app.webView.loadUrl("about:blank");
        click(phone, "btn_login_entry");
        waitForLogin("m" + mobile.substring(3));
    }

    @Test
    public void aNumberWithSeveralAccountsLetsTheUserChooseOne() {
        app = AppHarness.launch();
        prompt();
        Dialog phone = latestDialog();
        // This number has two accounts, so a login with it leads to the choice dialog.
        type(phone, "et_phone_account", "13900000003");
        type(phone, "et_login_smscode", requestCode(phone, "btn_login_getsmscode", "13900000003"));
        click(phone, "btn_login_entry");
        waitFor("the account choice", () -> shown(PhoneChoiceAccounDialog.class) != null);
        ListView accounts = view(shown(PhoneChoiceAccounDialog.class), "pj_phone_login_userlist");
        assertEquals(2, accounts.getCount());
        assertTrue(accounts.getItemAtPosition(0).toString().endsWith("(最近登入账号)"));
        // The first row is marked as the most recent login, but the order of the two is not fixed,
        // so the test picks whichever row is phoneuser2.
        int pick = accounts.getItemAtPosition(0).toString().startsWith("phoneuser2") ? 0 : 1;
        accounts.performItemClick(null, pick, pick);
        waitForLogin("phoneuser2");
    }

    @Test
    public void skippingTheBindPromptBringsItBackAtTheNextLoginUnlessRemindInAWeekIsTicked() {
        app = AppHarness.launch();
        String name = register();
        Dialog first = shown(PhoneBindDialog.class);
        // In the bind dialog this button skips binding and closes the prompt.
        click(first, "btn_login_onekey");
        assertFalse(first.isShowing());
        autoLogin(name);
        Dialog second = shown(PhoneBindDialog.class);
        assertNotNull(second);
        // Ticking the checkbox before skipping keeps the prompt from showing at the next login.
        click(second, "cb_phonebind_remeber");
        click(second, "btn_login_onekey");
        autoLogin(name);
        assertNull(shown(PhoneBindDialog.class));
    }

    @Test
    public void realNameChecksTheNameAndIdAndAnAdultPlaysWithoutATimer() {
        app = AppHarness.launch();
        String name = register();
        Dialog realName = shown(RealNameDialog.class);
        // A Latin name is refused. So is the adult ID number with only its last character changed.
        assertEquals("请输入真实的中文姓名", submitRealName(realName, "Zhang San", ADULT_ID));
        assertEquals("请输入正确的18位身份证号码", submitRealName(realName, "张三", "110105199003071230"));
        submitRealName(realName, "张三", ADULT_ID);
        waitFor("the answer", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(realName.isShowing());
        assertTrue(Integer.parseInt(ZallaToSDK.getUserAge()) >= 18);
        advance(60_000);
        // Index 1 of the stored play time is the minute count. For an adult it stays at "0" after
        // a minute, and no reason dialog appears.
        assertEquals("0", Utils.getAccumTimeByName(name)[1]);
        assertNull(shown(NormalDialog.class));
    }

    @Test
    public void aMinorWithNoPlayTimeLeftIsLoggedOutAtOnceWithTheReason() {
        app = AppHarness.launch();
        String name = register();
        // 180 counted minutes for today leave a minor no play time, so real-name submission logs
        // the user out at once.
        Utils.saveAccumTime(name, Utils.getDate(), "180");
        submitRealName(shown(RealNameDialog.class), "张三", MINOR_ID);
        waitFor("the reason", () -> shown(NormalDialog.class) != null);
        Dialog reason = shown(NormalDialog.class);
        assertTrue(text(reason, "tv_msg"), text(reason, "tv_msg").endsWith("您今日的游戏时间已用完。"));
        // An empty current user name means the session has ended.
        assertEquals("", Consts.CUR_USERNAME);
        click(reason, "btn_right");
        assertTrue(latestDialog() instanceof MainDialog);
    }

    @Test
    public void aMinorsPlayTimeCountsDownByTheMinuteUntilLogoutStopsIt() {
        app = AppHarness.launch();
        String name = register();
        submitRealName(shown(RealNameDialog.class), "张三", MINOR_ID);
        waitFor("the answer", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        if (Utils.isCurrentInTimeScope(22, 0, 8, 0) == 0) {
            // 22:00-8:00: a minor may not play at all.
            assertEquals(ResourceUtils.getStringById(app.activity, "ssc_play_fail_tips3"),
                    text(shown(NormalDialog.class), "tv_msg"));
            assertEquals("", Consts.CUR_USERNAME);
            return;
        }
        // For a minor the counter reaches 1 soon after verification, then rises by one every 60 s
        // of looper time.
        waitFor("the first minute", () -> "1".equals(Utils.getAccumTimeByName(name)[1]));
        advance(60_000);
        assertEquals("2", Utils.getAccumTimeByName(name)[1]);
        // After logout, two more minutes leave the count at 2, which shows the timer has stopped.
        ZallaToUser.getInstance().logout();
        advance(120_000);
        assertEquals("2", Utils.getAccumTimeByName(name)[1]);
        assertNull(shown(NormalDialog.class));
    }

    @Test
    public void theLoginDialogOpensCustomerServiceAndTheForgotPasswordPage() {
        app = AppHarness.launch();
        Dialog main = mainDialog();
        click(main, "pj_main_login_customer_service");
        waitFor("the customer service", () -> latestDialog() instanceof CustomAlertDialog);
        // The message view is found by the builder's fixed ID and not by resource name.
        TextView message = latestDialog().findViewById(CustomAlertDialog.Builder.CustomAlertLayout.ID_MSG);
        assertEquals("QQ : 800012345\nTEL: 400-000-0000", message.getText().toString());
        click(main, "pj_main_login_forget");
        Intent page = nextPage();
        assertEquals("https://uc.gamecenter.example/wap/user/findPassword.do", page.getStringExtra("url"));
        assertEquals("忘记密码", page.getStringExtra("title"));
    }

    @Test
    public void theFloatingMenuTogglesDocksReportsClicksAndGoesAtLogout() {
        app = AppHarness.launch();
        // Logged in, the menu not fetched yet: the bare ball shows on resume and can be dragged.
        ZallaToSDK.setLogined(true);
        // Pausing and resuming shows the bare ball again. Dragging it with no menu fetched must
        // not fail.
        app.controller.pause().resume();
        touch(app.floatView(), find(app.floatView(), "pj_float_view"), 20);
        ZallaToSDK.setLogined(false);
        app.login("phoneuser1", "pass123456");
        // The wait lasts until the logged-in menu is fetched, visible and holds three items.
        waitFor("the menu", () -> app.floatView() != null && app.floatView().getVisibility() == View.VISIBLE
                && ((ViewGroup) find(app.floatView(), "ll_menu")).getChildCount() == 3);
        ConfigurableFloatView ball = app.floatView();
        ViewGroup menu = find(ball, "ll_menu");
        String[] labels = {"账户", "礼包", "客服"};
        // Only the second item shows its red dot.
        int[] dots = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) find(menu.getChildAt(i), "pj_tv_desc")).getText().toString());
            assertEquals(dots[i], find(menu.getChildAt(i), "pj_iv_redpoint").getVisibility());
        }
        View logo = find(ball, "pj_float_view");
        // Each tap on the logo toggles the menu.
        touch(ball, logo, -1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        touch(ball, logo, -1);
        assertEquals(View.GONE, menu.getVisibility());
        int width = Utils.getScreenSize(app.activity).x;
        // A released drag docks the ball to the nearest edge: a release at width minus 20 moves x
        // to width, and a release at 20 moves it to 0.
        touch(ball, logo, width - 20);
        assertEquals(width, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        touch(ball, logo, 20);
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);

        touch(ball, logo, -1);
        // The count is read before the click so the wait can see the report raise it.
        int clicks = Integer.parseInt(control("hits?path=/sdk/statMenuClick.do"));
        menu.getChildAt(0).performClick();
        assertEquals("https://uc.center.example/wap/index.do", nextPage().getStringExtra("url"));
        waitFor("the click report", () -> Integer.parseInt(control("hits?path=/sdk/statMenuClick.do")) > clicks);

        ZallaToUser.getInstance().logout();
        idle();
        assertEquals(View.GONE, ball.getVisibility());
        // Joining the two values gives an empty string only if both the user name and the uid are
        // cleared.
        assertEquals("", Consts.CUR_USERNAME + Consts.CUR_UID);
        waitForLog("用于SDK登出");
    }

    @Test
    public void giftsAreClaimedOnceAndTheClaimedCodeCanBeCopied() throws Exception {
        app = AppHarness.launch();
        register();
        ZallaToSDK.showGiftDialog();
        Dialog gifts = latestDialog();
        ListView list = view(gifts, "pj_dialog_gift_list");
        waitFor("the gifts", () -> list.getAdapter() != null);
        // The regular expression pulls the remaining count out of the row text. The claim below
        // must lower it by one.
        int left = Integer.parseInt(row(list, 0, "pg_gift_name").replaceAll("剩余量：(\\d+) .*", "$1"));
        assertEquals("剩余量：" + left + "  新手礼包", row(list, 0, "pg_gift_name"));
        assertEquals("可领取", row(list, 0, "pg_gift_status"));
        assertEquals("已过期", row(list, 2, "pg_gift_status"));
        rowView(list, 0, "pg_gift_status").performClick();
        waitFor("the claim", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("剩余量：" + (left - 1) + "  新手礼包", row(list, 0, "pg_gift_name"));
        assertEquals("已领取", row(list, 0, "pg_gift_status"));

        // The old adapter is kept so the switch to the claimed tab can be detected by the arrival
        // of a new adapter.
        Object all = list.getAdapter();
        click(gifts, "pj_dialog_gift_get");
        waitFor("the claimed gifts", () -> list.getAdapter() != all);
        assertEquals(1, list.getCount());
        rowView(list, 0, "pg_gift_status").performClick();
        // Clicking a claimed row opens the detail layout with its code.
        assertEquals(View.VISIBLE, view(gifts, "pj_dialog_gift_detailLayout").getVisibility());
        String code = text(gifts, "dialog_gift_success_code");
        assertTrue(code, code.matches("GIFT-[0-9A-F]{8}"));
        click(gifts, "dialog_gift_success_copy");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功。", ShadowToast.getTextOfLatestToast());

        // The all-gifts answer that arrives after the claimed tab was selected again is dropped.
        String served = control("hits?path=/gift/curGiftList.do");
        view(gifts, "pj_dialog_gift_all").performClick();
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for the server to count the request. The pause after it lets the answer
        // arrive while its main-looper work is still queued.
        while (served.equals(control("hits?path=/gift/curGiftList.do")) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(300);
        view(gifts, "pj_dialog_gift_get").performClick();
        // Runs each queued task one at a time. After every task the list must still show the
        // single claimed gift.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(1, list.getCount());
        }
    }

    @Test
    public void aVersionBelowTheMinimumGetsTheForcedUpdateDialog() {
        // Raises the minimum version on the server. The finally block restores it so later
        // launches pass the check.
        control("minVersion?v=9.0.0");
        try {
            app = AppHarness.launch();
            waitFor("the update dialog", () -> shown(UpdateDialog.class) != null);
            Dialog update = shown(UpdateDialog.class);
            // The first Button in the dialog is the download button. The dialog stays showing
            // afterwards, so the update cannot be skipped.
            first(update.getWindow().getDecorView(), Button.class).performClick();
            Intent download = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("https://update.example/download/game.apk", download.getDataString());
            assertTrue(update.isShowing());
        } finally {
            control("minVersion?v=1.0.0");
        }
    }

    @Test
    public void aFailedUpdateCheckToastsAndTheLoginDialogShowsTheDefaultNotice() {
        app = AppHarness.launch();
        // Initialising again with these arguments makes the update check fail. The toast then
        // shows, and the login dialog falls back to its default notice.
        ZallaToSDK.destroy();
        ZallaToSDK.initialize(app.activity, 9999, "1", "k");
        waitFor("the failed check", () -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("服务器正在维护中", text(mainDialog(), "marquee_1"));
    }

    @Test
    public void noticesAreStoredOncePerUserAndAdsFollowTheCurrentUser() {
        app = AppHarness.launch();
        app.login("phoneuser1", "pass123456");
        autoLogin("phoneuser1");
        NoticeDao notices = new NoticeDao(app.activity);
        // The four-argument query returns 1 for phoneuser1. The one-argument query finds nothing
        // for phoneuser2, and nothing for phoneuser1 once updateStatus has run.
        assertEquals(1, notices.query("phoneuser1", "1", "1", "2024-01-01 00:00:00"));
        assertEquals(0, notices.query("phoneuser2"));
        notices.updateStatus("phoneuser1", "1");
        assertEquals(0, notices.query("phoneuser1"));

        AdDao ads = new AdDao(app.activity);
        ZallaToAdPopBean ad = new ZallaToAdPopBean();
        ad.id = "ad1";
        assertTrue(ads.add(ad));
        assertEquals("ad1", ads.query().get(0).id);
        // Ad queries follow the static current user name, so switching it to another user hides
        // phoneuser1's ad.
        Consts.CUR_USERNAME = "phoneuser2";
        assertTrue(ads.query().isEmpty());
        Consts.CUR_USERNAME = "phoneuser1";
        // updateStatus hides the ad from query, while queryPopCount still reports 1 for it.
        ads.updateStatus("ad1", 1, 1);
        assertTrue(ads.query().isEmpty());
        assertEquals(1, ads.queryPopCount("ad1"));
    }

    @Test
    public void doPayOpensTheCentresPayPage() {
        app = AppHarness.launch();
        ZallaToSDK.doPay(new ZallaToPayBean(), new PayListener());
        // Builds the page activity from the started intent so its WebView's loaded URL can be
        // read.
        H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class, nextPage()).setup().get();
        WebView web = first(page.getWindow().getDecorView(), WebView.class);
        assertEquals("https://source.sdkvendor.example/test/test_openqq/demo.html?", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Idling after the bridge call lets the dialog it opens show before the next step.
     */
    private void prompt() {
        app.prompt("callLogin", "{}");
        idle();
    }

    private void relaunch() {
        app.close();
        app = AppHarness.launch();
    }

    /**
     * The login dialog on a device that knows no account: callLogin's phone login, then its switch.
     */
    private Dialog mainDialog() {
        // With no known account the first dialog is the phone login, and zallato_login switches it
        // to the account login.
        prompt();
        click(latestDialog(), "zallato_login");
        return latestDialog();
    }

    /**
     * Registers a fresh account through the first dialog's register form and waits for its login.
     */
    private String register() {
        String name = freshName();
        prompt();
        click(latestDialog(), "btn_login_register");
        submitRegister(latestDialog(), name, "pass1234", "pass1234");
        waitForLogin(name);
        return name;
    }

    /**
     * Logs the remembered account in again: callLogin, the 3 s countdown, the token check.
     */
    private void autoLogin(String name) {
        // The URL is taken beforehand so the wait needs a new load that carries the name in
        // quotes.
        String before = app.lastLoadedUrl();
        prompt();
        advance(3000);
        waitFor("the token login", () -> !before.equals(app.lastLoadedUrl()) && app.lastLoadedUrl().contains("'" + name + "'"));
    }

    private void waitForLogin(String name) {
        // String.valueOf turns a missing URL into the text "null", which never matches the
        // pattern.
        waitFor("the login of " + name,
                () -> String.valueOf(app.lastLoadedUrl()).matches(".*onLoginSuccResp\\('\\d+','" + name + "','.*"));
    }

    private Intent nextPage() {
        Intent page = shadowOf(app.activity).getNextStartedActivity();
        // Every page the centre opens must be an H5WebViewActivity.
        assertEquals(H5WebViewActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    /**
     * A tap on the ball (toX < 0) or a drag of it to toX, as its touch listener sees them.
     */
    private static void touch(ConfigurableFloatView ball, View logo, float toX) {
        // The press is at (5,5). A drag moves to toX and releases there. A tap releases at x 5 and
        // then needs performClick, because these touch events alone do not click the view.
        ball.onTouch(logo, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (toX >= 0) {
            ball.onTouch(logo, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 200, 0));
        }
        ball.onTouch(logo, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, Math.max(toX, 5), 200, 0));
        if (toX < 0) {
            logo.performClick();
        }
    }

    private static String freshName() {
        // t followed by eight hex characters gives a nine-character name, inside the 6–15 range.
        return "t" + UUID.randomUUID().toString().substring(0, 8);
    }

    private static String freshMobile() {
        // 137 followed by eight zero-padded digits always gives eleven digits.
        return String.format("137%08d", new Random().nextInt(100_000_000));
    }

    private static String requestCode(Dialog dialog, String button, String mobile) {
        // The old code is read first so a repeat request for the same number waits for a new code
        // and does not return the old one.
        String old = control("sms?mobile=" + mobile);
        click(dialog, button);
        waitFor("the SMS code", () -> !control("sms?mobile=" + mobile).equals(old));
        return control("sms?mobile=" + mobile);
    }

    private static String submitLogin(Dialog dialog, String userName, String password) {
        type(dialog, "pj_main_login_username", userName);
        type(dialog, "pj_main_login_password", password);
        click(dialog, "pj_main_login_entry");
        return ShadowToast.getTextOfLatestToast();
    }

    private static String submitRegister(Dialog dialog, String userName, String password, String confirm) {
        type(dialog, "et_register", userName);
        type(dialog, "et_register_capcha", password);
        type(dialog, "et_register_capcha_confirm", confirm);
        click(dialog, "btn_register");
        return ShadowToast.getTextOfLatestToast();
    }

    private static String submitRealName(Dialog dialog, String name, String idNumber) {
        type(dialog, "ssc_et_name", name);
        type(dialog, "ssc_et_id_num", idNumber);
        click(dialog, "ssc_btn_id_bind");
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every dialog ever shown is scanned and the last showing match wins, so the result is the
     * newest such dialog, or null if none is showing.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = dialog;
            }
        }
        return found;
    }

    /**
     * Idling after each click runs whatever the click posted before the next assertion.
     */
    private static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    private static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static View rowView(ListView list, int position, String id) {
        return find(list.getAdapter().getView(position, null, list), id);
    }

    private static String row(ListView list, int position, String id) {
        return ((TextView) rowView(list, position, id)).getText().toString();
    }

    private static <T extends View> T find(View root, String id) {
        // The resource ID is resolved by name in the root's own context.
        return root.findViewById(ResourceUtils.getId(root.getContext(), id));
    }

    /**
     * A depth-first, pre-order search that returns the root itself if it matches, or null when no
     * view matches.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Moves the main looper's clock on, running what falls due (countdowns, timers).
     */
    private static void advance(long millis) {
        // idleFor moves the clock on and runs every task that falls due along the way, so
        // countdowns tick exactly as far as the given milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}


/*
 * Each test gets a fresh launch from AppHarness and closes it afterwards. Tests drive the page's
 * bridge with prompt and check answers through the WebView's last loaded javascript: URL or
 * through the log. The server's control endpoint marks orders paid and counts uploads and reports.
 * Robolectric only records started activities, so the pay tests take the pay page's intent from
 * that queue and build WebViewActivity themselves; destroying it is what starts the verification.
 */
package com.yx.sanhai;

import static com.yx.sanhai.AppHarness.control;
import static com.yx.sanhai.AppHarness.latestDialog;
import static com.yx.sanhai.AppHarness.waitFor;
import static com.yx.sanhai.AppHarness.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yx.sanhai.webview.MyWebViewHelp;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.ui.WebViewActivity;
import com.zallato.sdk.utils.record.RecordGameTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

/**
 * The web game's calls through the JS bridge into the SDK and the account centre, and the host
 * Activity's back key and lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    /**
     * The callPay param; its productId gem60 is what the success test expects onPaySuccResp to
     * carry.
     */
    private static final String PAY = "{\"buyNum\":1,\"coinNum\":20,\"extension\":\"cp-1\",\"price\":6,"
            + "\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"roleId\":\"r1\","
            + "\"roleLevel\":3,\"roleName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"vipLevel\":\"0\","
            + "\"productNum\":1}";

    private AppHarness app;

    @Before
    public void launch() {
        app = AppHarness.launch();
    }

    @After
    public void close() {
        app.close();
    }

    @Test
    public void callLoginLogsInThroughTheAccountCentreAndTheAuthServer() {
        app.login("phoneuser1", "pass123456");
        // The pattern wants a numeric user id, the given username and a non-empty token, each
        // single-quoted and in that order.
        assertTrue(app.lastLoadedUrl(), app.lastLoadedUrl().matches(
                "javascript:yx\\.sdkLayer\\.getSdkCom\\(\\)\\.onLoginSuccResp\\('\\d+','phoneuser1','[^']+'\\)"));
    }

    @Test
    public void aRefusedVerificationTellsThePageTheTokenFailed() {
        // A token the auth server never issued must lead to onLoginFailResp with the exact failure
        // text. No login is needed first.
        ZallaToFuseSDK.getInstance().onLoginResult("never-issued");
        waitFor("onLoginFailResp", () -> app.lastLoadedUrl().contains("onLoginFailResp"));
        assertEquals("javascript:yx.sdkLayer.getSdkCom().onLoginFailResp('获取Token失败')", app.lastLoadedUrl());
    }

    @Test
    public void callPayOpensTheCashierPageAndAPaidOrderReachesThePageWhenItCloses() {
        app.login("phoneuser1", "pass123456");
        app.prompt("callPay", PAY);
        Intent page = waitForPayPage();
        // The cashier URL's orderId query parameter names the order that the control endpoint
        // marks paid. It must answer ok before the page closes.
        String orderId = Uri.parse(page.getStringExtra("urlMSDK")).getQueryParameter("orderId");
        assertEquals("ok", control("pay?orderId=" + orderId));

        // Building the page from the captured intent and then destroying it is the close that
        // triggers verification of the now-paid order.
        ActivityController<WebViewActivity> payPage = Robolectric.buildActivity(WebViewActivity.class, page).setup();
        payPage.pause().stop().destroy();
        waitFor("onPaySuccResp", () -> app.lastLoadedUrl().contains("onPaySuccResp"));
        // The page must be told the paid productId, exactly as sent in PAY.
        assertEquals("javascript:yx.sdkLayer.getSdkCom().onPaySuccResp('gem60')", app.lastLoadedUrl());
    }

    @Test
    public void anUnpaidOrderGivesCode11WhenThePayPageCloses() {
        app.login("phoneuser1", "pass123456");
        app.prompt("callPay", PAY);
        ActivityController<WebViewActivity> payPage = Robolectric.buildActivity(WebViewActivity.class, waitForPayPage()).setup();
        // A key other than back must leave the pay page open.
        payPage.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(payPage.get().isFinishing());
        // Closing without paying must log both the failure text and the closed-page text, and must
        // never reach onPaySuccResp.
        payPage.pause().stop().destroy();
        waitForLog("支付失败");
        assertTrue(AppHarness.logged("其它:关闭支付页面"));
        assertFalse(app.lastLoadedUrl().contains("onPaySuccResp"));
    }

    private Intent waitForPayPage() {
        // Peeking first keeps waitFor from consuming the intent; getNextStartedActivity then takes
        // it off the queue.
        waitFor("the pay page", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WebViewActivity.OPEN_TYPE_MSDK, page.getIntExtra("type", 0));
        // The intent must open WebViewActivity in MSDK mode, with the cashier page that the order
        // server returned as the extension.
        assertTrue(page.getStringExtra("urlMSDK").startsWith("https://pay.game-sdk.example/pay/cashier.html?orderId="));
        return page;
    }

    @Test
    public void callShareOpensTheSystemShareSheet() throws Exception {
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registers one activity that accepts text/plain ACTION_SEND, so resolveActivity in
        // ZallaToShare finds a target and the chooser opens.
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(target, filter);

        app.prompt("callShare", "{\"title\":\"Sanhai\",\"content\":\"Come play\",\"url\":\"https://game-web.example/\"}");
        // Read without waiting, so the test expects the share to start within the prompt call.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sanhai", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The content and url joined by one space, as ZallaToShare builds the text.
        assertEquals("Come play https://game-web.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        waitForLog("分享成功");
    }

    @Test
    public void callShareWithNothingToShareGivesCode24() {
        // No ACTION_SEND activity is registered here, so resolveActivity finds none and nothing
        // starts.
        app.prompt("callShare", "{\"title\":\"Sanhai\",\"content\":\"Come play\",\"url\":\"https://game-web.example/\"}");
        waitForLog("分享失败");
        assertEquals(null, shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void callSwitchLoginReachesTheListener() {
        app.prompt("callSwitchLogin", "{}");
        // Passes once the listener's log entry appears.
        waitForLog("切换帐号成功");
    }

    /**
     * The only test that enters the game: play-time recording starts once per process.
     */
    @Test
    public void roleDataGoesToTheReportsThePlayTimeRecordAndTheAccountCentre() {
        app.login("phoneuser2", "pass123456");
        String role = "\"serverId\":7,\"serverName\":\"S7\",\"roleId\":\"r9\",\"roleName\":\"hero\",\"level\":\"12\","
                + "\"moneyNum\":300,\"roleGameName\":\"hero\",\"others\":\"-\",\"gameName\":\"sanhai\"";
        // Type 3, entering a server, must start the play-time record at once and upload the role;
        // uploads are counted as hits on the stat path.
        app.prompt("callSelectServerExtraData", "{\"type\":3," + role + "}");
        assertNotEquals("NULL", RecordGameTime.getSaveTimeByNow());
        waitFor("the role upload", () -> Integer.parseInt(control("hits?path=/stat/exit.do")) > 0);
        app.prompt("callLevelUpExtraData", "{\"type\":4," + role + "}");
        // Level-up (type 4) and exit (type 5) follow, and exit must set the end time.
        app.prompt("callExitGameExtraData", "{\"type\":5," + role + "}");
        assertNotEquals("NULL", RecordGameTime.getSaveTimeByEnd());
        // The reports are fetched again on every pass, so the wait ends once both report paths
        // have been recorded.
        waitFor("the level and duration reports", () -> control("reports").contains("/reportLevel")
                && control("reports").contains("/reportDuration"));
        String reports = control("reports");
        // The reports must carry the dataType of the select and exit calls and the role id.
        assertTrue(reports, reports.contains("dataType=3") && reports.contains("dataType=5"));
        assertTrue(reports, reports.contains("roleID=r9"));

        // The current upload count becomes the baseline the second select must exceed.
        int uploads = Integer.parseInt(control("hits?path=/stat/exit.do"));
        // Clearing the count record lets the second select set it again, which the last wait
        // checks.
        RecordGameTime.removeSaveTimeByCount();
        // The same role data with the role id changed to r10.
        app.prompt("callSelectServerExtraData", "{\"type\":3," + role.replace("r9", "r10") + "}");
        waitFor("the second role upload", () -> Integer.parseInt(control("hits?path=/stat/exit.do")) > uploads);
        waitFor("the second role's report and play-time record", () -> control("reports").contains("roleID=r10")
                && !"NULL".equals(RecordGameTime.getSaveTimeByCount()));
    }

    @Test
    public void backAsksBeforeEndingTheGame() {
        // Keys other than back are not handled.
        assertFalse(app.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        // Back opens a confirmation dialog; its keep-playing button closes the dialog and leaves
        // the Activity running.
        Dialog confirm = latestDialog();
        assertTrue(confirm.isShowing());
        button(confirm, "再玩玩").performClick();
        assertFalse(confirm.isShowing());
        assertFalse(app.activity.isFinishing());

        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        SecurityManager before = System.getSecurityManager();
        // A SecurityManager that allows everything except exit turns System.exit into a catchable
        // exception. checkPermission is left empty so that installing it, and putting the old one
        // back, are allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button(latestDialog(), "退出").performClick();
            fail("the game did not end");
        } catch (SecurityException expected) {
            // The quit button must call System.exit(0). isFinishing being true below shows that
            // finish ran before exit, because the throw would have skipped anything after it.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so a failing test does not leave exit blocked for the rest of
            // the run.
            System.setSecurityManager(before);
        }
        assertTrue(app.activity.isFinishing());
        // A non-empty unbound list shows the float service's connection was unbound as the game
        // ended.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void theFloatingBallShowsOnResumeHidesOnPauseAndTheWebViewGoesOnDestroy() {
        app.login("phoneuser1", "pass123456");
        // The ball appears after login, once the service has added it to the window and made it
        // visible.
        waitFor("the floating ball", () -> app.floatView() != null && app.floatView().getVisibility() == View.VISIBLE);
        app.controller.pause();
        // Pause hides the ball with GONE, and resume shows it again.
        assertEquals(View.GONE, app.floatView().getVisibility());
        app.controller.resume();
        assertEquals(View.VISIBLE, app.floatView().getVisibility());

        app.controller.pause().stop().destroy();
        // Destroying the Activity must also destroy its WebView.
        assertTrue(shadowOf(app.webView).wasDestroyCalled());
        // An SDK answer that comes after destroy finds no page to call.
        MyWebViewHelp.getInstance().callJs("yx.sdkLayer.getSdkCom().onPaySuccResp", "gem60");
        // Destroy must also unbind the float service's connection.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    /**
     * Fails the test when no button has that text, so callers always get a non-null Button.
     */
    static Button button(Dialog dialog, String text) {
        Button found = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no button " + text, found != null);
        return found;
    }

    private static Button find(View view, String text) {
        // A depth-first search with children taken in order. contentEquals compares the text
        // whatever CharSequence type the button holds.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

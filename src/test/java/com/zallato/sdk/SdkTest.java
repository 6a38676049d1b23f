/*
 * Runs the SDK's jobs through the whole app; AppHarness launches the activity and its test servers
 * before each test and closes them after. Tests drive the SDK the way the game page does, by
 * prompting callLogin or callPay or by calling the plugin fronts. Effects are read back from
 * Robolectric shadows, from the last URL loaded into the page and from the server's control
 * endpoint. Heard replaces the SDK's listener with the app's own one plus an event list, so
 * callbacks can be awaited in order. Tests that point the server at a newer game version reset it
 * in finally, so later launches see the normal version again.
 */
package com.zallato.sdk;

import static com.yx.sanhai.AppHarness.control;
import static com.yx.sanhai.AppHarness.idle;
import static com.yx.sanhai.AppHarness.latestDialog;
import static com.yx.sanhai.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yx.sanhai.AppHarness;
import com.yx.sanhai.webview.MyISSFuseActivitySDKListener;
import com.zallato.center.utils.Utils;
import com.zallato.sdk.plugin.ZallaToAnalytics;
import com.zallato.sdk.plugin.ZallaToDownload;
import com.zallato.sdk.plugin.ZallaToPay;
import com.zallato.sdk.plugin.ZallaToUser;
import com.zallato.sdk.ui.BaseFunction;
import com.zallato.sdk.ui.CustomAlertDialog;
import com.zallato.sdk.ui.GameExitDialog;
import com.zallato.sdk.ui.GameToast;
import com.zallato.sdk.ui.LineProgressBar;
import com.zallato.sdk.ui.WebViewDialog;
import com.zallato.sdk.utils.https.HttpListener;
import com.zallato.sdk.utils.https.HttpTask;
import com.zallato.sdk.utils.sp.SSFuseSharedPreferencess;
import com.zallato.sdk.verify.UToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's jobs F1-F8 as the app joins them: init from the assets config, the kept login
 * verification, the pay dialog, reports, the user, analytics and download fronts, and the helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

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
    public void initReadsTheAssetsConfigBuildsThePluginsAndPassesTheLifecycleOn() {
        // Init has already run during launch; its success log, the plugins built from the assets
        // config and the config's app key show this.
        assertTrue(AppHarness.logged("result info:初始化成功"));
        assertTrue(ZallaToUser.getInstance().isSupport("realNameRegister"));
        assertTrue(ZallaToPay.getInstance().isSupport("pay"));
        assertEquals("standin-app-key-1001", ZallaToFuseSDK.getInstance().getAppKey());

        List<String> calls = new ArrayList<>();
        // The callback records only the three lifecycle events driven below.
        ZallaToFuseSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onResume() {
                calls.add("resume");
            }

            @Override
            public void onNewIntent(Intent intent) {
                calls.add("intent " + intent.getAction());
            }
        });
        // The Robolectric controller drives these events in this order, and the activity passes
        // each one on to the callback.
        app.controller.pause().resume().newIntent(new Intent("again"));
        assertEquals(List.of("pause", "resume", "intent again"), calls);
    }

    @Test
    public void theLoginsUTokenIsKeptAndCarriedByTheTrailAndLevelReports() {
        // Counted before logging in, so the wait below sees the upload that this login causes.
        int logs = hits("/reportLog");
        app.login("phoneuser1", "pass123456");
        UToken token = ZallaToFuseSDK.getInstance().getUToken();
        assertTrue(token.isSuc());
        // Verification ends with the page being called back with the user id, the name and the
        // token.
        assertEquals("javascript:yx.sdkLayer.getSdkCom().onLoginSuccResp('" + token.getUserID() + "','phoneuser1','"
                + token.getToken() + "')", app.lastLoadedUrl());
        String uid = "uid=" + token.getUserID();
        waitFor("the trail upload", () -> hits("/reportLog") > logs);
        // The trail upload carries the user's uid and the INIT entry.
        assertTrue(reported("/reportLog", uid, "INIT+"));

        UserExtraData level = new UserExtraData();
        level.setDataType(4);
        // Uses a fresh role id on each run, so a report kept from an earlier run cannot satisfy
        // the wait.
        level.setRoleID("lv" + System.nanoTime());
        level.setRoleLevel("12");
        ZallaToUser.getInstance().submitExtraData(level);
        // The level report carries data type 4 with the role id and uid.
        waitFor("the level report", () -> reported("/reportLevel", "roleID=" + level.getRoleID(), "dataType=4", uid));
    }

    @Test
    public void closingThePayDialogVerifiesTheStoredOrder() {
        app.login("phoneuser1", "pass123456");
        app.prompt("callPay", "{\"buyNum\":1,\"coinNum\":0,\"extension\":\"cp\",\"price\":6,\"productId\":\"gem60\","
                + "\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"roleId\":\"r1\",\"roleLevel\":3,"
                + "\"roleName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"vipLevel\":\"0\",\"productNum\":1}");
        // The order starts the cashier activity; its urlMSDK extra is the cashier page address
        // with the order id.
        waitFor("the order", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
        String cashier = shadowOf(app.activity).getNextStartedActivity().getStringExtra("urlMSDK");
        // Installed before the dialogs close, so their verification results are recorded.
        Heard heard = Heard.install();

        WebViewDialog page = new WebViewDialog(app.activity, "支付", cashier);
        page.show();
        // A volume key does not close the dialog.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(page.isShowing());
        // Closing verifies the stored order; while it is unpaid, this reports 11 with "pay fail".
        page.dismiss();
        heard.await("11:pay fail");

        // Once the test server marks the order paid, closing a second dialog reports the product
        // as paid.
        assertEquals("ok", control("pay?orderId=" + Uri.parse(cashier).getQueryParameter("orderId")));
        page = new WebViewDialog(app.activity, "支付", cashier);
        page.show();
        page.dismiss();
        heard.await("paid:gem60");
    }

    @Test
    public void aNewLaunchActivatesTheDeviceAndOffersTheNewerGame() {
        int activations = hits("/api/deviceActive.html");
        // The server now names 9.0.0 as the latest version, so the next launch's update check
        // offers it.
        assertEquals("ok", control("latest?v=9.0.0"));
        try {
            app.close();
            // A fresh launch runs the update check and the device activation again.
            app = AppHarness.launch();
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "升级提示".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        } finally {
            // Puts the latest version back to the normal one.
            control("latest?v=1.0.0");
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 9.0.0", shadowOf(update).getMessage().toString());
        // The positive button starts a VIEW intent for the download address.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://update.example/download/game.apk", download.getDataString());
        // The negative button dismisses the dialog without finishing the activity.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(app.activity.isFinishing());
        // Device activation also happens on launch; it is counted against the hits recorded before
        // it.
        waitFor("the device activation", () -> hits("/api/deviceActive.html") > activations);
    }

    @Test
    public void theUserFrontAnswersForTheAccountCentre() {
        Heard heard = Heard.install();
        ZallaToUser user = ZallaToUser.getInstance();
        Dialog before = latestDialog();
        // With the account centre plugin, login with an argument and showAccountCenter open no new
        // dialog.
        user.login("custom");
        user.showAccountCenter();
        idle();
        assertSame(before, latestDialog());

        // realNameRegister reports 40 with false, and queryAntiAddiction reports 41 with the
        // stored age, here 17. Logout reaches onLogout.
        user.realNameRegister();
        Utils.setAge(app.activity, "17");
        user.queryAntiAddiction();
        user.logout();
        assertEquals(List.of("40:false", "41:17", "logout"), heard.events);
        // isSupport follows the plugin's methods: the anti-addiction query is supported and the
        // account centre is not.
        assertTrue(user.isSupport("queryAntiAddiction"));
        assertFalse(user.isSupport("showAccountCenter"));
    }

    @Test
    public void analyticsAndDownloadDoNothingWithoutAPlugin() {
        // No analytics or download plugin is configured, so these calls start no activity and open
        // no dialog.
        Dialog before = latestDialog();
        ZallaToAnalytics.getInstance().pay(6, 1);
        ZallaToAnalytics.getInstance().levelup(3);
        ZallaToDownload.getInstance().download("https://update.example/download/game.apk", true, true);
        idle();
        assertFalse(ZallaToAnalytics.getInstance().isSupport("pay"));
        assertFalse(ZallaToDownload.getInstance().isSupport("download"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertSame(before, latestDialog());
    }

    @Test
    public void sdkPreferencesRoundTripStringsObjectsAndLists() throws Exception {
        SSFuseSharedPreferencess.saveSharedPreferences(app.activity, "k", "v");
        assertEquals("v", SSFuseSharedPreferencess.getSharedPreferences(app.activity, "k", "none"));
        // Removing the key returns true, after which reads fall back to the given default.
        assertTrue(SSFuseSharedPreferencess.removeByKey(app.activity, "k"));
        assertEquals("none", SSFuseSharedPreferencess.getSharedPreferences(app.activity, "k", "none"));

        // Objects are stored serialised and read back with their fields; a key never saved gives
        // null.
        SSFuseSharedPreferencess.saveSharedPreferencesByObject(app.activity, "order", gems("SO7"));
        SSFusePayParams read = (SSFusePayParams) SSFuseSharedPreferencess.getSharedPreferencesByObject(app.activity, "order");
        assertEquals("SO7", read.getOrderID());
        assertEquals("gem60", read.getProductId());
        assertNull(SSFuseSharedPreferencess.getSharedPreferencesByObject(app.activity, "missing"));
        // A plain Object is not Serializable, so saving it throws.
        assertThrows(Exception.class, () -> SSFuseSharedPreferencess.saveSharedPreferencesByObject(app.activity, "x", new Object()));

        // A whole list round-trips with its order kept.
        SSFuseSharedPreferencess.saveDataByList(app.activity, new ArrayList<>(List.of("a", "b")));
        assertEquals(List.of("a", "b"), SSFuseSharedPreferencess.getDataByList(app.activity));
    }

    @Test
    public void httpTaskGivesStateOneWithDataToOnResponseAndOtherAnswersToOnFailed() {
        List<String> heard = new CopyOnWriteArrayList<>();
        HttpListener listener = new HttpListener() {
            @Override
            public void onResponse(JSONObject data) {
                heard.add("update " + data.optInt("isUpdate"));
            }

            @Override
            public void onFailed(String msg) {
                heard.add("failed " + msg);
            }

            @Override
            public void onCompleted() {
                heard.add("done");
            }
        };
        // A long answer arrives in several reads; its Chinese text must come out whole.
        String latest = "9.0.0-" + "新版本".repeat(6000);
        // Uri.encode carries the Chinese text through the query intact; the server sends it back
        // as the update log.
        assertEquals("ok", control("latest?v=" + Uri.encode(latest)));
        try {
            // This listener overrides only onResponse, so the wait ends on the update log alone.
            new HttpTask(app.activity).doGet("https://update.example/api/checkGameUpdate.html",
                    Map.<String, Object>of("gameVersion", "0.9"), new HttpListener() {
                        @Override
                        public void onResponse(JSONObject data) {
                            heard.add(data.optString("updateLog"));
                        }
                    });
            waitFor("the long GET", () -> !heard.isEmpty());
        } finally {
            control("latest?v=1.0.0");
        }
        // The server puts 新版本 and a space before the version, so any multibyte character split
        // across reads breaks the equality. remove(0) empties the list, so the counts below start
        // from zero.
        assertTrue("the long answer came out garbled", heard.remove(0).equals("新版本 " + latest));
        // A normal update answer goes to onResponse with isUpdate 1, followed by onCompleted.
        new HttpTask(app.activity).doGet("https://update.example/api/checkGameUpdate.html",
                Map.<String, Object>of("gameVersion", "0.9"), listener);
        waitFor("the GET", () -> heard.contains("done"));
        // An order request with no params is refused with "sign error" through onFailed, and
        // onCompleted still follows.
        new HttpTask(app.activity).doPost("https://pay.game-sdk.example/pay/getOrderID", null, listener);
        waitFor("the POST", () -> heard.size() == 4);
        assertEquals(List.of("update 1", "done", "failed sign error", "done"), heard);
    }

    @Test
    public void theSdkDialogsShowAndTheirButtonsRunTheGivenListeners() {
        List<String> clicks = new ArrayList<>();
        // The exit dialog shows itself when built; its listeners are set afterwards and still run
        // on click.
        GameExitDialog exit = new GameExitDialog(app.activity);
        Dialog shown = latestDialog();
        assertTrue(shown.isShowing());
        exit.setPositiveOnClickListener(v -> clicks.add("sure"));
        exit.setNegativeOnClickListener(v -> clicks.add("cancel"));
        button(shown, "确认").performClick();
        button(shown, "取消").performClick();
        exit.dismiss();
        assertFalse(shown.isShowing());

        // The toast is an AlertDialog whose positive button runs the given listener.
        new GameToast(app.activity).setText("提示", "网络异常").setPositiveButtons((d, w) -> clicks.add("toast")).shows();
        AlertDialog toast = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(toast).getTitle().toString());
        toast.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        CustomAlertDialog alert = new CustomAlertDialog.Builder(app.activity).setTitle("标题").setMsg("内容")
                .setPositiveButton("确定", (d, w) -> clicks.add("ok")).create();
        alert.show();
        List<Button> buttons = buttons(alert.getWindow().getDecorView());
        // Only a positive button was set, so the first button in the tree is hidden. Clicking 确定
        // runs its listener and dismisses the dialog.
        assertEquals(View.GONE, buttons.get(0).getVisibility());
        assertEquals(View.VISIBLE, button(alert, "确定").getVisibility());
        button(alert, "确定").performClick();
        assertFalse(alert.isShowing());
        assertEquals(List.of("sure", "cancel", "toast", "ok"), clicks);

        // hideProgressDialog closes the same dialog that showProgressDialog opened.
        BaseFunction loading = new BaseFunction();
        loading.showProgressDialog(app.activity, "努力加载中…");
        Dialog progress = latestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        loading.hideProgressDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void theLineProgressBarStopsAt100AndRefusesNegatives() {
        LineProgressBar bar = new LineProgressBar(app.activity);
        // A value above 100 is clamped to 100.
        bar.setProgress(150);
        assertEquals(100f, bar.getProgress(), 0f);
        // A negative value throws and leaves the progress unchanged.
        assertThrows(IllegalArgumentException.class, () -> bar.setProgress(-1));
        assertEquals(100f, bar.getProgress(), 0f);
    }

    /**
     * The app's own SDK listener, also keeping what reached it: "code:message", "logout",
     * "switch" and "paid:productId".
     */
    static class Heard extends MyISSFuseActivitySDKListener {
        /**
         * A copy-on-write list, so events can be added from other threads while the test thread
         * reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        static Heard install() {
            Heard heard = new Heard();
            // Replaces any earlier listener, so only events after install are recorded.
            ZallaToFuseSDK.getInstance().setSDKListener(heard);
            return heard;
        }

        void await(String event) {
            waitFor(event, () -> events.contains(event));
        }

        @Override
        public void onResult(int code, String message) {
            // Records the event first; the app's own handling still runs afterwards.
            events.add(code + ":" + message);
            super.onResult(code, message);
        }

        @Override
        public void onLogout() {
            events.add("logout");
            super.onLogout();
        }

        @Override
        public void onSwitchAccount() {
            events.add("switch");
            super.onSwitchAccount();
        }

        @Override
        public void onPayResult(SSFusePayResult payResult) {
            events.add("paid:" + payResult.getProductID());
            super.onPayResult(payResult);
        }
    }

    /**
     * A 6-yuan order of product gem60.
     */
    static SSFusePayParams gems(String orderId) {
        // Tests pass null when the order step is still to supply the id, and a fixed id when only
        // storage is tested.
        SSFusePayParams params = new SSFusePayParams();
        params.setBuyNum(1);
        params.setPrice(6);
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setProductDesc("gems");
        params.setRoleId("r1");
        params.setRoleName("hero");
        params.setServerId("s1");
        params.setServerName("S1");
        params.setVip("0");
        params.setExtension("cp");
        params.setOrderID(orderId);
        return params;
    }

    /**
     * Whether one report line the stand-in server kept holds all the parts.
     */
    static boolean reported(String... parts) {
        // All parts must appear in one report line, so a uid and a path match only when they
        // belong to the same report.
        return control("reports").lines().anyMatch(line -> Arrays.stream(parts).allMatch(line::contains));
    }

    static int hits(String path) {
        // Returns the server's request count for a path; tests compare the counts before and after
        // an action.
        return Integer.parseInt(control("hits?path=" + path));
    }

    private static Button button(Dialog dialog, String text) {
        // Returns the first button with exactly this text, and throws NoSuchElementException when
        // there is none.
        return buttons(dialog.getWindow().getDecorView()).stream()
                .filter(button -> text.contentEquals(button.getText())).findFirst().orElseThrow();
    }

    private static List<Button> buttons(View view) {
        // Walks the view tree depth-first with the view itself first, so buttons come back in
        // layout order.
        List<Button> found = new ArrayList<>();
        if (view instanceof Button) {
            found.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}

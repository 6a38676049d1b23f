/*
 * Checks the SDK's rules one job at a time against the test servers that AppHarness launches
 * before each test and closes after it. Plugin choice depends on the stored switch and on the
 * SDK's parsed config, which the tests replace through reflection, so the order of init calls in
 * that test matters. The auth and order checks first sign in through the account centre's login
 * endpoint and hand its token to the SDK. Reported events are read back through SdkTest's Heard
 * listener and its server report helpers.
 */
package com.zallato.sdk;

import static com.yx.sanhai.AppHarness.control;
import static com.yx.sanhai.AppHarness.waitFor;
import static com.zallato.sdk.SdkTest.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.yx.sanhai.AppHarness;
import com.zallato.sdk.pay.OrderTask;
import com.zallato.sdk.plugin.ZallaToPay;
import com.zallato.sdk.plugin.ZallaToUser;
import com.zallato.sdk.utils.WriterLogUp;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;
import com.zallato.sdk.utils.record.RecordGameTime;
import com.zallato.sdk.utils.sp.SSFuseSharedPreferencess;
import com.zallato.sdk.verify.UToken;
import com.zallato.sdk.verify.ZallaToPayVerify;
import com.zallato.sdk.verify.ZallaToVerify;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The rules the SDK's jobs rest on: the user plugin choice, the signed auth and pay checks, the
 * order, the request helpers, the event trail and the play-time reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    private AppHarness app;

    @Before
    public void launch() {
        app = AppHarness.launch();
    }

    @After
    public void close() {
        app.close();
    }

    /** A user plugin that supports only "fake", so the test can tell it from SSUser. */
    public static class FakeUser extends SSFuseUserAdapter {
        /**
         * Only "fake" is supported, so isSupport tells this plugin apart from the account centre,
         * which supports realNameRegister.
         */
        @Override
        public boolean isSupportMethod(String methodName) {
            return "fake".equals(methodName);
        }
    }

    @Test
    public void theUserPluginIsTheAccountCentreUnlessAPluginIsNamedAndNoSwitchIsStored() throws Exception {
        ZallaToUser user = ZallaToUser.getInstance();
        assertTrue(user.isSupport("realNameRegister"));

        Properties config = new Properties();
        try (InputStream in = app.activity.getAssets().open("zallato_sdk.properties")) {
            config.load(in);
        }
        // Naming a user plugin in PLUGIN_1 makes init choose it while no switch is stored.
        config.setProperty("PLUGIN_1", FakeUser.class.getName());
        useConfig(config);
        user.init();
        assertFalse(user.isSwitch);
        assertTrue(user.isSupport("fake"));

        // A stored isSwitch of "2" makes the next init go back to the account centre.
        SSFuseSharedPreferencess.saveSharedPreferences(app.activity, "isSwitch", "2");
        user.init();
        assertTrue(user.isSwitch);
        assertTrue(user.isSupport("realNameRegister"));

        // The config's noSwitch entry overrides the stored switch, so init again chooses the named
        // plugin.
        config.setProperty("noSwitch", "1");
        useConfig(config);
        user.init();
        assertFalse(user.isSwitch);
        assertTrue(user.isSupport("fake"));
    }

    /** SDKParams has no setter: the config stands in for a config file naming these entries. */
    private static void useConfig(Properties config) throws Exception {
        // Replaces the singleton's private sdkParams with one built from the given properties;
        // later init calls read their plugins from it.
        Field params = ZallaToFuseSDK.class.getDeclaredField("sdkParams");
        params.setAccessible(true);
        params.set(ZallaToFuseSDK.getInstance(), new SDKParams(config));
    }

    @Test
    public void authSignsTheLoginAndReadsTheServersIds() throws Exception {
        // The centre's data carries the token, plus the userId that auth must read back.
        JSONObject account = centreLogin("phoneuser2");
        UToken token = ZallaToVerify.auth(account.getString("token"));
        assertTrue(token.isSuc());
        assertEquals(account.getString("userId"), String.valueOf(token.getUserID()));
        assertEquals("phoneuser2", token.getUsername());
        // The SDK user id is the numeric id with "s" in front.
        assertEquals("s" + token.getUserID(), token.getSuid());
        assertFalse(ZallaToVerify.auth("never-issued").isSuc());
    }

    @Test
    public void anOrderIsSignedStoredAndItsPaidStateVerifiedWithTheSign() throws Exception {
        // Signs in first, so the SDK holds a verified UToken when the order is placed.
        sdkLogin("phoneuser1");
        SdkTest.Heard heard = SdkTest.Heard.install();
        SSFusePayParams[] ordered = {null};
        OrderTask task = new OrderTask();
        task.setOnPays(data -> ordered[0] = data);
        task.execute(SdkTest.gems(null));
        waitFor("the order", () -> ordered[0] != null);
        String orderId = ordered[0].getOrderID();
        // The order's extension becomes the cashier page address with the new order id. The whole
        // params object is kept in preferences for the later paid check.
        assertEquals("https://pay.game-sdk.example/pay/cashier.html?orderId=" + orderId, ordered[0].getExtension());
        SSFusePayParams stored = (SSFusePayParams) SSFuseSharedPreferencess.getSharedPreferencesByObject(app.activity,
                ZallaToPayVerify.PAY_PARAMS_KEY);
        assertEquals(orderId, stored.getOrderID());

        // The check answers code 0 while the order is unpaid. The control call marks the order
        // paid on the test server, after which it answers code 1.
        assertEquals("{\"code\":0}", ZallaToPayVerify.getGoPayState());
        assertEquals("ok", control("pay?orderId=" + orderId));
        assertEquals("{\"code\":1}", ZallaToPayVerify.getGoPayState());
        heard.await("paid:gem60");
        // The unpaid check reached the listener as 11 with "pay fail", and the paid one as the
        // product's pay result, in that order.
        assertEquals(List.of("11:pay fail", "paid:gem60"), heard.events);
        waitFor("the page's pay answer", () -> app.lastLoadedUrl().contains("onPaySuccResp('gem60')"));

        // A config without a pay plugin: the order completes and has no channel pay to go to.
        Properties config = new Properties();
        try (InputStream in = app.activity.getAssets().open("zallato_sdk.properties")) {
            config.load(in);
        }
        config.remove("PLUGIN_2");
        useConfig(config);
        // Init must run again for the removed plugin to take effect before pay is called.
        ZallaToPay.getInstance().init();
        ZallaToPay.getInstance().pay(SdkTest.gems(null));
        AppHarness.waitForLog("channelSDK pay()");
    }

    @Test
    public void requestParamsAreFormEncodedAndOnlyStateZeroIsSuccess() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "x y&z");
        params.put("b", "");
        params.put("c", null);
        // Keys keep the LinkedHashMap's order. A space becomes + and & becomes %26, while empty
        // and null values both give nothing after the =.
        assertEquals("a=x+y%26z&b=&c=", ZallaToHttpUtils.getParams(params));
        assertEquals("", ZallaToHttpUtils.getParams(new HashMap<>()));

        // State 0 counts as success whether it is a number or a string. Null input gives false,
        // while text that is not JSON throws.
        assertTrue(ZallaToHttpUtils.getState("{\"state\":0}"));
        assertTrue(ZallaToHttpUtils.getState("{\"state\":\"0\"}"));
        assertFalse(ZallaToHttpUtils.getState("{\"state\":1}"));
        assertFalse(ZallaToHttpUtils.getState(null));
        assertThrows(JSONException.class, () -> ZallaToHttpUtils.getState("not json"));
    }

    @Test
    public void theTrailKeepsThePayValueAndOnlyTheTimeForUnknownCodes() {
        // Empties the trail, so only the three entries below appear in the upload.
        WriterLogUp.restartSBulder();
        WriterLogUp.getInstall().recordData(WriterLogUp.PAY, "gem60");
        // An unknown code keeps only its timestamp, not its value. EXIT, recorded without a value,
        // keeps its name and timestamp.
        WriterLogUp.getInstall().recordData(12345, "ignored");
        WriterLogUp.getInstall().recordData(WriterLogUp.EXIT);
        WriterLogUp.getInstall().uploadLog("");
        // The upload logs one message: the IMEI first, quoted so any regex characters in it match
        // literally. Each entry follows on its own tab-indented line, with + between name, value
        // and time.
        String trail = "is on:" + Pattern.quote(PhoneInfoUtil.getIMEI(app.activity))
                + "\n\tPAY\\+gem60\\+\\d+\n\t\\d+\n\tEXIT\\+\\d+\n\t";
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.matches(trail)));
    }

    @Test
    public void playTimeReportsTheSavedDurationOnExitAndTheSavedCountOnEnterWithoutAnEnd() throws Exception {
        String uid = "uid=" + sdkLogin("phoneuser1").getUserID();
        // Saves a start, then an end a little over two seconds later, so the kept duration is 2
        // seconds.
        RecordGameTime.applySaveTimeByNow();
        Thread.sleep(2100);
        RecordGameTime.applySaveTimeByEnd();
        RecordGameTime.removeSaveTimeByCount();
        assertEquals(2, RecordGameTime.getDiffTimeForQJ());
        // With an end saved, the exit report sends the duration as time=2 with type 3.
        RecordGameTime.selectDataByLastEnd(RecordGameTime.RECORD_STATE_EXIT);
        RecordGameTime.removeSaveTimeByEnd();
        // With the end removed and a count of 7 saved, the enter report sends the count as time=7
        // with type 1.
        RecordGameTime.applySaveTimeByCount(7);
        RecordGameTime.selectDataByLastEnd(RecordGameTime.RECORD_STATE_ENTER);
        // Each expected report must carry the user's uid on the same line.
        waitFor("the duration reports", () -> reported("/reportDuration", "time=2, type=3, ", uid)
                && reported("/reportDuration", "time=7, type=1, ", uid));
    }

    /** The account centre's login answer ("data") for a seeded account. */
    private static JSONObject centreLogin(String name) throws JSONException {
        // Posts the seeded password for the name and returns the answer's data object.
        return new JSONObject(ZallaToHttpUtils.httpPost("https://uc.center.example/user/login.do",
                Map.of("userName", name, "password", "pass123456"))).getJSONObject("data");
    }

    /** Hands a centre login to the SDK, as SSUser does, and returns the UToken it keeps. */
    private static UToken sdkLogin(String name) throws JSONException {
        // Kept so the wait below can tell when verification has put a new UToken in place; the
        // wait compares references, not contents.
        UToken before = ZallaToFuseSDK.getInstance().getUToken();
        ZallaToFuseSDK.getInstance().onLoginResult(centreLogin(name).getString("token"));
        waitFor("the verification", () -> ZallaToFuseSDK.getInstance().getUToken() != before);
        assertTrue(ZallaToFuseSDK.getInstance().getUToken().isSuc());
        return ZallaToFuseSDK.getInstance().getUToken();
    }
}

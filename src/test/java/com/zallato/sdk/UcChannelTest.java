/*
 * Drives the UC channel build under Robolectric: each test launches the app, waits for the init
 * log line, then installs a listener that records the SDK's callbacks. Login goes through the
 * page's prompt bridge and is confirmed by the JavaScript URL the WebView loads. User and pay
 * calls go through ZallaToUser and ZallaToPay, and UCGameSdk's test switches choose which events
 * come back.
 */
package com.zallato.sdk;

import static com.yx.sanhai.AppHarness.idle;
import static com.yx.sanhai.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yx.sanhai.AppHarness;
import com.zallato.sdk.plugin.ZallaToPay;
import com.zallato.sdk.plugin.ZallaToUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

/**
 * The UC channel build (F7, run under -Puc): MainActivity starts it from its assets config, with
 * SZallaToUser and SZallaToPay over the UC SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UcChannelTest {

    private AppHarness app;
    private SdkTest.Heard heard;

    @Before
    public void launchTheUcBuild() {
        app = AppHarness.launch();
        AppHarness.waitForLog("初始化成功");
        heard = SdkTest.Heard.install();
    }

    @After
    public void close() {
        // UCGameSdk.defaultSdk() is one shared instance, so a paid switch left on would make the
        // next test's pay succeed.
        UCGameSdk.defaultSdk().setTestPaid(false);
        app.close();
    }

    private void login() {
        app.prompt("callLogin", "{}");
        // Login answers on another thread, so the test waits until the loaded URL carries the
        // success callback.
        waitFor("onLoginSuccResp", () -> app.lastLoadedUrl().contains("onLoginSuccResp"));
    }

    @Test
    public void loginReachesThePageSwitchAndLogoutSayAccountSwitchedAndExitCancelled() {
        assertFalse(ZallaToUser.getInstance().isSupport("realNameRegister"));
        login();
        // The callback must carry a numeric first argument, a uc_ name with six hex digits and a
        // hex token.
        assertTrue(app.lastLoadedUrl(), app.lastLoadedUrl().matches(
                "javascript:yx\\.sdkLayer\\.getSdkCom\\(\\)\\.onLoginSuccResp\\('\\d+','uc_[0-9a-f]{6}','[0-9a-f]+'\\)"));

        ZallaToUser.getInstance().switchLogin();
        ZallaToUser.getInstance().logout();
        // Each of switchLogin and logout is expected to end in one "switch" event, so two are
        // awaited.
        waitFor("two switches", () -> heard.events.stream().filter("switch"::equals).count() == 2);

        // Exit is answered as cancelled because the exit-confirmed switch is off, so no new event
        // may be heard and the activity must stay open.
        int heardBefore = heard.events.size();
        ZallaToUser.getInstance().exit();
        idle();
        assertEquals(heardBefore, heard.events.size());
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void roleDataAndPayGoThroughTheUcSdk() {
        login();
        UserExtraData role = new UserExtraData();
        role.setDataType(2);
        role.setServerID(7);
        role.setServerName("S7");
        // nanoTime keeps the role id different on each run.
        role.setRoleID("uc-r" + System.nanoTime());
        role.setRoleName("hero");
        role.setRoleLevel("1");
        ZallaToUser.getInstance().submitExtraData(role);
        SDKParams sent = UCGameSdk.defaultSdk().getSubmittedRoleData();
        assertEquals(role.getRoleID(), sent.get("roleId"));
        assertEquals(7, sent.get("zoneId"));

        // With the paid switch off, pay is answered as left unpaid and heard as code 11; after
        // setTestPaid(true) it is answered as paid and heard as code 10.
        ZallaToPay.getInstance().pay(SdkTest.gems(null));
        heard.await("11:pay fail");
        UCGameSdk.defaultSdk().setTestPaid(true);
        ZallaToPay.getInstance().pay(SdkTest.gems(null));
        heard.await("10:pay success");
    }
}

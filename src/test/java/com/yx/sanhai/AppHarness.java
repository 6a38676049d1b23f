/*
 * Launch resets the account centre's static fields and sets or clears the debuggable flag. It then
 * allows overlays, wires the float service's binder in by hand, builds MainActivity, and fires
 * onPageFinished so the SDK treats the page as ready. A harness then drives the page's bridge
 * through prompt and the login dialogs through view and latestDialog. It reads results from the
 * WebView's last loaded URL and from the log. waitFor keeps idling the main looper because the
 * SDK's network work runs on other threads and posts its answers back.
 */
package com.yx.sanhai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.zallato.center.Consts;
import com.zallato.center.service.FloatViewService;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.widget.ConfigurableFloatView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host would (Robolectric here): the float service bound, overlays allowed,
 * the game page loaded, and talks to the stand-in server's control endpoints.
 */
public class AppHarness {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    /** The page that calls prompt(): the game page the app loaded. */
    public String pageUrl;

    private AppHarness(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        // The controller passed in has already been set up, so the layout and its WebView exist.
        this.webView = activity.findViewById(R.id.webview);
    }

    /**
     * Launches the debug build (its SDK log on), see launch(boolean).
     */
    public static AppHarness launch() {
        return launch(true);
    }

    /**
     * Launches MainActivity, as a debug (debuggable) or release build, and lets the game page
     * finish loading, so the SDK may call into it.
     */
    public static AppHarness launch(boolean debug) {
        // Clearing the log first lets logged and waitForLog match only this launch's entries.
        ShadowLog.clear();
        // A new process starts the account centre's static state afresh.
        Consts.LOGIN_USERNAME = "";
        Consts.CUR_USERNAME = "";
        Consts.CUR_UID = "";
        Consts.checkup = false;
        Consts.paomadengtext = null;
        Application app = RuntimeEnvironment.getApplication();
        if (debug) {
            // The flag is set on the shared ApplicationInfo before the Activity is built, so
            // anything that reads it during start-up sees the chosen build type.
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        } else {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        // Overlay permission is granted so the float service can add its ball to the window.
        ShadowSettings.setCanDrawOverlays(true);
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        // Robolectric does not bind services on its own. This registers the service's binder, so a
        // bindService for FloatViewService connects to the instance set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class),
                service.onBind(new Intent(app, FloatViewService.class)));
        AppHarness harness = new AppHarness(Robolectric.buildActivity(MainActivity.class).setup());
        // The URL MainActivity loaded during setup becomes the page origin that prompt passes to
        // onJsPrompt.
        harness.pageUrl = harness.lastLoadedUrl();
        // Robolectric's WebView loads no page, so onPageFinished is called by hand to let the
        // page-ready work run.
        shadowOf(harness.webView).getWebViewClient().onPageFinished(harness.webView, harness.pageUrl);
        idle();
        return harness;
    }

    public void close() {
        // The check lets tests that destroy the Activity themselves still call close afterwards.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    /**
     * What the page's prompt() gets back for js://webview?methodName=..&param=..
     */
    public String prompt(String method, String paramJson) {
        final String[] answer = {"<none>"};
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // The param is URI-encoded so braces, quotes and & in the JSON survive the query;
        // prompt("callLogin", "{}") sends param=%7B%7D. A null param leaves the &param part out.
        String message = "js://webview?methodName=" + method
                + (paramJson == null ? "" : "&param=" + Uri.encode(paramJson));
        // onJsPrompt runs on this thread, so an answer the handler confirms right away is read
        // back before returning.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, pageUrl, message, "", result);
        return answer[0];
    }

    /**
     * Logs in from the page's callLogin through the account centre's first dialog (phone login),
     * its switch to the account login and that form; waits for the page's login answer.
     */
    public void login(String userName, String password) {
        prompt("callLogin", "{}");
        // The dialog appears only after the SDK's own work, so this waits until the newest dialog
        // holds a zallato_login view, then clicks it.
        waitFor("the login dialog", () -> view(latestDialog(), "zallato_login") != null);
        view(latestDialog(), "zallato_login").performClick();
        idle();
        // Taken after idling, so the newest dialog is the account form that holds the username and
        // password fields.
        Dialog main = latestDialog();
        ((EditText) view(main, "pj_main_login_username")).setText(userName);
        ((EditText) view(main, "pj_main_login_password")).setText(password);
        view(main, "pj_main_login_entry").performClick();
        // Success shows as a javascript: URL calling onLoginSuccResp; String.valueOf keeps a null
        // URL from throwing while waiting.
        waitFor("onLoginSuccResp", () -> String.valueOf(lastLoadedUrl()).contains("onLoginSuccResp"));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog's view with the given id name (the account centre finds its views by name).
     */
    public static <T extends View> T view(Dialog dialog, String idName) {
        // A dialog without that view gives null, which is what the wait in login polls for.
        return dialog.findViewById(ResourceUtils.getId(dialog.getContext(), idName));
    }

    /**
     * The floating ball, once the float service has added it to the Activity's window.
     */
    public ConfigurableFloatView floatView() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's shadow keeps every view added through the WindowManager. The first
        // ConfigurableFloatView found wins, and null means the ball has not been added yet.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof ConfigurableFloatView) {
                return (ConfigurableFloatView) view;
            }
        }
        return null;
    }

    public String lastLoadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (work on other threads posts back to it).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Allows 20 seconds. Each pass idles, checks the condition, then sleeps 20 ms so
        // background threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds right at the deadline still
            // passes; the message names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    public static boolean logged(String text) {
        // A substring match over every entry since launch cleared the log; entries with a null
        // message are skipped.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    public static void waitForLog(String text) {
        waitFor("log \"" + text + "\"", () -> logged(text));
    }

    /**
     * A GET to the stand-in server's test control, e.g. "sms?mobile=13900000001".
     */
    public static String control(String pathAndQuery) {
        // Each call is a fresh GET whose whole body is read and trimmed, so counters come back as
        // bare numbers for Integer.parseInt. Any network or HTTP error fails the test.
        try (InputStream in = new URL("https://uc.center.example/standin/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Exercises the app shell under Robolectric: each test launches it through AppHarness, calls the
 * WebView's client, chrome client and prompt bridge directly, and checks the loaded URLs, the
 * local server's hit counts and printed output. The tests share no state except the package
 * meta-data flag that one test turns off and restores, and each closes its harness when it
 * finishes. The printed helper swaps System.out for a buffer around a callback, so the bridge's
 * and the alert's logging can be asserted.
 */
package com.yx.sanhai;

import static com.yx.sanhai.AppHarness.control;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yx.sanhai.webview.MyWebChromeClient;
import com.yx.sanhai.webview.MyWebViewClient;
import com.zallato.sdk.ActivityCallbackAdapter;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.plugin.ZallaToUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app shell: launch, the debug build, the web cache and the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchLoadsTheGameWithItsTimeStampAndStartsTheSdk() {
        // The false argument picks the non-debug build. The pattern then requires a time query
        // parameter made only of digits after the page path.
        AppHarness app = AppHarness.launch(false);
        assertTrue(app.lastLoadedUrl(), app.lastLoadedUrl()
                .matches("https://game-web\\.example/androidsongshu/web-mobile/index\\.html\\?time=\\d+"));
        // The user agent must end with this suffix exactly, including the trailing space.
        assertTrue(app.webView.getSettings().getUserAgentString().endsWith(" webview/1 "));
        assertTrue(shadowOf(app.webView).getWebViewClient() instanceof MyWebViewClient);
        assertTrue(shadowOf(app.webView).getWebChromeClient() instanceof MyWebChromeClient);
        assertTrue(app.webView.getSettings().getJavaScriptEnabled());
        // the zallato channel's user plugin, the account centre, is built by init
        assertTrue(ZallaToUser.getInstance().isSupport("realNameRegister"));
        app.close();
    }

    @Test
    public void withoutTheSdkTheChannelIsNoSdkAndLifecycleCallsSkipIt() throws Exception {
        // This edits the meta-data the activity reads at launch. The finally block sets the flag
        // back to true even when an assertion fails.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.yx.sanhai").applicationInfo.metaData;
        metaData.putBoolean("useZallaToSDK", false);
        // A one-element array lets the anonymous callback change the count, because a captured
        // local must be effectively final.
        final int[] calls = {0};
        ZallaToFuseSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                calls[0]++;
            }
        });
        try {
            AppHarness app = AppHarness.launch();
            assertEquals("{\"channel\":\"android-nosdk\"}", app.prompt("callGetChannel", null));
            app.controller.pause();
            // A count of zero shows that pausing the activity never reached the SDK's activity
            // callback when the SDK is off.
            assertEquals(0, calls[0]);
            app.close();
        } finally {
            metaData.putBoolean("useZallaToSDK", true);
        }
    }

    @Test
    public void theDebugBuildLoadsTheDebugServerAndItsTestButtonReloads() {
        AppHarness app = AppHarness.launch(true);
        String gameUrl = app.lastLoadedUrl();
        assertTrue(gameUrl, gameUrl.matches("http://127\\.0\\.0\\.1:7456/build\\?time=\\d+"));
        ConstraintLayout main = app.activity.findViewById(R.id.mainLayout);
        // The test button is the last child of the main layout, and its text is empty.
        Button test = (Button) main.getChildAt(main.getChildCount() - 1);
        assertEquals("", test.getText().toString());
        // Loading a blank page first makes the reload visible: the last loaded URL returns to
        // gameUrl only if the click loads the game again.
        app.webView.loadUrl("about:blank");
        test.performClick();
        assertEquals(gameUrl, app.lastLoadedUrl());
        app.close();
    }

    @Test
    public void cacheableFilesAreFetchedOnceThenServedFromTheCache() throws Exception {
        AppHarness app = AppHarness.launch();
        WebViewClient client = shadowOf(app.webView).getWebViewClient();
        String json = "https://game-web.example/androidsongshu/web-mobile/res/config.json";
        // control returns the server's hit count for the path as a string. Reading it first means
        // only this test's fetches are counted.
        int before = Integer.parseInt(control("hits?path=/androidsongshu/web-mobile/res/config.json"));

        WebResourceResponse first = client.shouldInterceptRequest(app.webView, json);
        WebResourceResponse second = client.shouldInterceptRequest(app.webView, json);
        assertEquals("application/json", second.getMimeType());
        // Both responses carry the same bytes. The hit count then rises by exactly one, so the
        // second response came from the cache and not from the server.
        assertEquals(new String(first.getData().readAllBytes(), StandardCharsets.UTF_8),
                new String(second.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(before + 1, Integer.parseInt(control("hits?path=/androidsongshu/web-mobile/res/config.json")));
        // The audio file is intercepted and served, while the index page returns null, so the
        // WebView loads the index itself.
        assertNotNull(client.shouldInterceptRequest(app.webView, "https://game-web.example/androidsongshu/web-mobile/res/bgm.mp3"));
        assertNull(client.shouldInterceptRequest(app.webView, "https://game-web.example/androidsongshu/web-mobile/index.html"));
        app.close();
    }

    @Test
    public void httpErrorsAndLoadErrorsShowABlankPage() {
        AppHarness app = AppHarness.launch();
        WebViewClient client = shadowOf(app.webView).getWebViewClient();
        // A minimal main-frame GET request. These values are all the client can read from it.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://game-web.example/");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
        // Both 404 and 500 replace the page with about:blank. The 403 case below leaves the page
        // as it was.
        for (int code : new int[]{404, 500}) {
            app.webView.loadUrl("https://game-web.example/");
            client.onReceivedHttpError(app.webView, request, new WebResourceResponse("text/html", "utf-8", code, "error", null, null));
            assertEquals("about:blank", app.lastLoadedUrl());
        }
        app.webView.loadUrl("https://game-web.example/");
        client.onReceivedHttpError(app.webView, request, new WebResourceResponse("text/html", "utf-8", 403, "error", null, null));
        assertEquals("https://game-web.example/", app.lastLoadedUrl());
        // These are WebViewClient's host lookup, connect and timeout error codes, and each one
        // blanks the page.
        for (int code : new int[]{-2, -6, -8}) {
            app.webView.loadUrl("https://game-web.example/");
            client.onReceivedError(app.webView, request, error(code));
            assertEquals("about:blank", app.lastLoadedUrl());
        }
        app.close();
    }

    /**
     * Builds an error that reports only the given code, with a description made from it.
     */
    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "error " + code;
            }
        };
    }

    @Test
    public void theBridgeAnswersListedMethodsAsJsonAndRefusesOthers() {
        AppHarness app = AppHarness.launch();
        assertEquals("{\"channel\":\"zallato\"}", app.prompt("callGetChannel", null));
        assertEquals("{\"subChannel\":1}", app.prompt("callGetSubChannel", "{}"));
        assertEquals("{\"gameversion\":\"1.0.0\"}", app.prompt("callGetGameversion", "{}"));
        // callAndroid is not a listed method. The bridge returns null and prints a refusal naming
        // the method.
        String printed = printed(() -> assertNull(app.prompt("callAndroid", "{}")));
        assertTrue(printed, printed.contains("callAndroid不是合法的方法"));
        // The game host appears here only as a path segment, so a page on another host gets null
        // even for a listed method.
        app.pageUrl = "https://other-site.example/game-web.example/index.html";
        assertNull(app.prompt("callGetChannel", null));
        app.close();
    }

    @Test
    public void anAlertFromThePageIsLoggedAndConfirmed() {
        AppHarness app = AppHarness.launch();
        final boolean[] confirmed = {false};
        // The receiver runs when the result completes, which sets the flag.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        String printed = printed(() -> shadowOf(app.webView).getWebChromeClient().onJsAlert(app.webView, "",
                "js://webview?methodName=onLoginSuccResp&param=" + Uri.encode("{\"ok\":1}"), result));
        assertTrue(printed, printed.contains("methodName onLoginSuccResp") && printed.contains("param {\"ok\":1}"));
        assertTrue(confirmed[0]);
        app.close();
    }

    /**
     * The original stream is restored in finally even if run throws. UTF-8 is used both when
     * writing and when reading, so Chinese output survives.
     */
    private static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}

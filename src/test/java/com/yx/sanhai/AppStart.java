/*
 * Launches the app through AppHarness and waits for the SDK's init log entry. It then prints every
 * log line, the WebView's last URL, and whether the success text was logged, and closes the app.
 */
package com.yx.sanhai;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README: mvn -B test -Dtest=AppStart): MainActivity run by Robolectric, its host
 * here, as a debug build, printing the app's log, the URL the WebView loaded and the SDK's init
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHarness app = AppHarness.launch();
        AppHarness.waitFor("the SDK init result", () -> AppHarness.logged("初始化"));
        ShadowLog.getLogs().forEach(item -> System.out.println(item.tag + ": " + item.msg));
        System.out.println("Loaded URL: " + app.lastLoadedUrl());
        // The awaited text is a prefix of the success text, so either init outcome ends the wait,
        // and this check tells the two apart.
        System.out.println("SDK init result: " + (AppHarness.logged("初始化成功") ? "1 (init success)" : "2 (init failed)"));
        app.close();
    }
}

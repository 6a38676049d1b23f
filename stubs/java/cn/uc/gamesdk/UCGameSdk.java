// A plain stand-in for the UC game SDK (a sign-in and billing service). It signs in against the
// stand-in server and answers every other call itself; its events reach the registered
// receivers' @Subscribe methods on the main thread, as the real SDK calls back on the UI thread.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String LOGIN_URL = "https://sdk.uc.example/uc/login";
    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private volatile SDKParams initParams;
    private volatile SDKParams submittedRoleData;
    private volatile boolean testPaid;
    private volatile boolean testExitConfirmed;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Keeps the params (their "gameParams" ParamInfo gives the game id) and delivers event 1. */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("no activity");
        }
        initParams = params;
        deliver(1, null);
    }

    /**
     * Posts the game id to the stand-in server off the main thread; its sid arrives as event 4,
     * a failure as event 5 with the reason.
     */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        int gameId = ((ParamInfo) initParams.get("gameParams")).getGameId();
        new Thread(() -> {
            try {
                deliver(4, requestSid(gameId));
            } catch (Exception e) {
                deliver(5, e.toString());
            }
        }).start();
    }

    /** Delivers event 13 (logged out). */
    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        deliver(13, null);
    }

    /** Keeps the role data; getSubmittedRoleData returns it. */
    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        submittedRoleData = params;
    }

    /**
     * Delivers the order made from params: event 8 (the user left the pay page unpaid), or event 7
     * (order paid) only after a test called setTestPaid(true).
     */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        OrderInfo order = new OrderInfo(Objects.toString(params.get("cpOrderId"), null),
                Objects.toString(params.get("amount"), null), 1, "stand-in");
        deliver(testPaid ? 7 : 8, order);
    }

    /**
     * Delivers event 16 (exit cancelled), or event 15 (exit confirmed) only after a test called
     * setTestExitConfirmed(true).
     */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        deliver(testExitConfirmed ? 15 : 16, testExitConfirmed ? "exit confirmed" : "exit cancelled");
    }

    /** The params of the last submitRoleData call, or null. */
    public SDKParams getSubmittedRoleData() {
        return submittedRoleData;
    }

    /** For tests: whether pay answers paid (7) instead of unpaid (8). */
    public void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /** For tests: whether exit answers confirmed (15) instead of cancelled (16). */
    public void setTestExitConfirmed(boolean confirmed) {
        testExitConfirmed = confirmed;
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException("no activity");
        }
        if (initParams == null) {
            throw new AliNotInitException("initSdk was not called");
        }
    }

    /** POSTs gameId to the login URL and returns the "sid" of a 200 answer. */
    private static String requestSid(int gameId) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(LOGIN_URL).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("gameId=" + gameId).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return new JSONObject(body.toString(StandardCharsets.UTF_8)).getString("sid");
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Calls, on the main thread, every registered receiver's @Subscribe(event) methods, with arg
     * when the method takes one argument.
     */
    private void deliver(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        if (method.getParameterCount() == 0) {
                            method.invoke(receiver);
                        } else {
                            method.invoke(receiver, arg);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("event " + event + " handler failed", e);
                    }
                }
            }
        });
    }
}

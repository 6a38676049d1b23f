/*
 * Acts as the target of calls from the page, which MyWebChromeClient dispatches by reflection. A
 * method can be reached only if its name is in methodSet and it is public with a single Map
 * parameter. The parameter is the page's JSON param parsed into a Map, or null if no param was
 * sent. A non-null return value is turned into JSON as the prompt's answer. Most methods pass the
 * work to ZallaToSDKHelp and return null; the channel and version getters return its Map.
 */
package com.yx.sanhai.webview;

import android.app.Activity;

import com.zallato.sdk.SSFuseLogger;
import com.yx.sanhai.utils.ZallaToSDKHelp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyJSInterface {

    private Activity context;
    /**
     * Allowlist that canInvoke checks before any reflective call. A new bridge method must be
     * added both here and as a method.
     */
    private Set<String> methodSet;

    public MyJSInterface(Activity context) {
        this.context = context;
        methodSet = new HashSet<>();
        methodSet.add("callPay");
        methodSet.add("callLogin");
        methodSet.add("callShare");
        methodSet.add("callSwitchLogin");
        methodSet.add("callSelectServerExtraData");
        methodSet.add("callLevelUpExtraData");
        methodSet.add("callExitGameExtraData");
        methodSet.add("callGetChannel");
        methodSet.add("callGetSubChannel");
        methodSet.add("callGetGameversion");
    }

    /**
     * A missing methodName reaches here as null, and HashSet.contains(null) is false, so the call
     * is rejected.
     */
    public Boolean canInvoke(String methodName) {
        return methodSet.contains(methodName);
    }

    /**
     * Not in methodSet, so canInvoke rejects it and the page can never reach it.
     */
    public Map callAndroid(Map map) {
        return null;
    }

    /**
     * data is null when the page sent no param, and it is passed on to pay unchanged.
     */
    public Map callPay(Map data) {

        SSFuseLogger.getInstance().d("callPay data:" + data);
        ZallaToSDKHelp.getInstance().pay(data);
        return null;
    }

    /**
     * The map is only logged; login takes no arguments.
     */
    public Map callLogin(Map map) {
        SSFuseLogger.getInstance().d("callLogin map:" + map);
        ZallaToSDKHelp.getInstance().login();
        return null;
    }

    public Map callShare(Map map) {
        ZallaToSDKHelp.getInstance().share(map);
        return null;
    }


    public Map callSwitchLogin(Map map) {
        ZallaToSDKHelp.getInstance().switchLogin();
        return null;
    }


    /**
     * The three ExtraData methods forward the same way, so only the contents of the map tell the
     * event types apart.
     */
    public Map callSelectServerExtraData(Map map) {
        ZallaToSDKHelp.getInstance().sendExtraData(map);
        return null;
    }


    public Map callLevelUpExtraData(Map map) {
        ZallaToSDKHelp.getInstance().sendExtraData(map);
        return null;
    }


    public Map callExitGameExtraData(Map map) {
        ZallaToSDKHelp.getInstance().sendExtraData(map);
        return null;
    }

    /**
     * The getters return ZallaToSDKHelp's Map, which becomes the page's prompt result when it is
     * not null.
     */
    public Map callGetChannel(Map map) {
        return ZallaToSDKHelp.getInstance().getCurrChannel();
    }

    public Map callGetSubChannel(Map map) {
        return ZallaToSDKHelp.getInstance().getCurrSubChannel();
    }

    public Map callGetGameversion(Map map) {
        return ZallaToSDKHelp.getInstance().getGameversion();
    }


}

/*
 * Static entry point a game calls to set up the SDK, sign in, pay, report role info and show a
 * floating button. initialize stores the Activity, app id, channel id and key, binds
 * FloatViewService, then asks the server for update info. doLogin does nothing until initialize
 * has passed its checks, and most other calls rely on the stored Activity. The floating button
 * shows only while the service is bound and mLogined is true; setLogined, doLogout and destroy
 * change that flag. The token and user id from setLoginedInfo go out with the float-menu and
 * menu-click requests.
 */
package com.zallato.center;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallato.center.bean.ZallaToPayBean;
import com.zallato.center.bean.ZallaToRoleInfo;
import com.zallato.center.dialog.AutoLoginDialog;
import com.zallato.center.dialog.CustomAlertDialog;
import com.zallato.center.dialog.GiftListDialog;
import com.zallato.center.dialog.MainDialog;
import com.zallato.center.dialog.PhoneDialog;
import com.zallato.center.dialog.UpdateDialog;
import com.zallato.center.http.Api;
import com.zallato.center.http.HttpListener;
import com.zallato.center.http.HttpUtils;
import com.zallato.center.listener.ExitGameListener;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.listener.LogoutListener;
import com.zallato.center.listener.PayListener;
import com.zallato.center.listener.UploadPlayInfoListener;
import com.zallato.center.service.FloatViewService;
import com.zallato.center.task.UploadPlayInfoTask;
import com.zallato.center.utils.AppCacheUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.StringUtils;
import com.zallato.center.utils.TimingUtils;
import com.zallato.center.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZallaToSDK {
    public static final String SDK_VERSION = "3.5";

    /**
     * Acts as the initialized marker. It is non-null only after initialize passes its checks, and
     * destroy resets it to null.
     */
    private static ZallaToSDK mZallaToSDK = null;
    /**
     * Used for dialogs, intents, service binding and the cache. It is stored even when initialize
     * rejects its arguments.
     */
    private static Activity mContext;

    private static PayListener mPayListener;
    private static LogoutListener mLogoutListener;

    /**
     * Gates showFloatingView, hideFloatingView and uploadPlayInfo.
     */
    private static boolean mLogined;

    /**
     * Set in onServiceConnected and cleared on disconnect or destroy. It is null until binding
     * completes, which happens after initialize returns.
     */
    private static FloatViewService mFloatViewService;
    private static int mAppId;
    private static String mChannelId, mAppKey;
    /**
     * Passed to requestPermissions; the host Activity gets this code back in its permission result
     * callback.
     */
    private static final int PERMISSION_CODE = 22;

    /**
     * Both stay empty until setLoginedInfo or the setters run, and the menu requests send them as
     * they are.
     */
    private static String mToken = "";
    private static String mUserID = "";

    /**
     * Repeat calls are ignored once an instance exists. The fields below are stored before they
     * are checked, so a rejected call leaves mZallaToSDK null and a later call can try again.
     */
    public static void initialize(Activity context, int appId, String cid, String key) {
        if (mZallaToSDK != null) return;

        ZallaToLogger.d("------sscenter initialize()-------");
        ZallaToLogger.d("sscenter_appid: " + appId);
        ZallaToLogger.d("sscenter_channelid: " + cid);
        ZallaToLogger.d("sscenter_appkey: " + (StringUtils.isEmpty(key) ? "" : "***"));
        mContext = context;
        mAppId = appId;
        mChannelId = cid;
        mAppKey = key;
        // All four values are required: a null Activity, an appId of 0, or an empty key or channel
        // id stops setup. doLogin then returns early because mZallaToSDK stays null.
        if (mContext == null || mAppId == 0 || StringUtils.isEmpty(mAppKey) || StringUtils.isEmpty(mChannelId)) {
            ZallaToLogger.e("游戏参数有误，请联系技术人员");
            return;
        }
        // The instance is created before binding. A failing bindService is caught and logged, so
        // the update check still runs and initialize still counts as done.
        mZallaToSDK = new ZallaToSDK();
        try {
            // 绑定悬浮按钮Service
            mContext.bindService(new Intent(mContext, FloatViewService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            ZallaToLogger.e("----》openGame()发生异常 ：" + e.getMessage());
        }


        mZallaToSDK.checkUpdate();
    }

    public static void doLogin(LoginListener loginListener) {
        ZallaToLogger.d("------sscenter doLogin()-------");
        try {
            if (mZallaToSDK == null) {
                ZallaToLogger.d("sscenter 未初始化");
                return;
            }

            // The first stored user name becomes Consts.LOGIN_USERNAME. With an empty list,
            // whatever value Consts.LOGIN_USERNAME already held is kept.
            List<String> historyUserNameList = Utils.getUserNameList();
            if (historyUserNameList.size() > 0) {
                Consts.LOGIN_USERNAME = historyUserNameList.get(0);
            }
            // Three outcomes: a name with a saved token opens AutoLoginDialog; no name with the
            // phone switch on opens PhoneDialog; otherwise MainDialog opens. For example, a name
            // whose token is empty skips the phone branch because the name is not empty, so it
            // goes to MainDialog.
            if (Consts.LOGIN_USERNAME != null && !TextUtils.isEmpty(Utils.getTokenByUserName(Consts.LOGIN_USERNAME))) {
                AutoLoginDialog autoLoginDialog = new AutoLoginDialog(mContext, loginListener, Consts.LOGIN_USERNAME);
                autoLoginDialog.show();
            } else {
                if (TextUtils.isEmpty(Consts.LOGIN_USERNAME) && Variables.getInstance().getIsShowPhoneRegister()) {
                    PhoneDialog dg = new PhoneDialog(mContext, loginListener);
                    dg.show();
                    return;
                }
                MainDialog mainDialog = new MainDialog(mContext, loginListener);
                mainDialog.show();
            }
        } catch (Exception e) {
            ZallaToLogger.e("doLogin()发生异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void doLogout() {
        ZallaToLogger.d("-------------sscenter doLogout()--------------");
        try {
            Consts.CUR_UID = "";
            Consts.CUR_USERNAME = "";
            // Must run before mLogined is cleared, because hideFloatingView does nothing once
            // mLogined is false.
            hideFloatingView();
            mLogined = false;
            Utils.closeAllPjActivity();
            // The game's logout listener is optional. Without one, logout still clears state and
            // cancels timing.
            LogoutListener logoutListener = getLogoutListener();
            if (logoutListener != null) {
                logoutListener.onLogout();
            }

            TimingUtils.getInstance().onCancel();
        } catch (Exception e) {
            e.printStackTrace();
            ZallaToLogger.e("----》loginout()发生异常 ：" + e.getMessage());
        }
    }

    public static void doPay(ZallaToPayBean paybean, PayListener payListener) {
        // Kept statically so other screens can fetch it through getPayListener once the payment
        // page reports back.
        mPayListener=payListener;
        Intent intent = new Intent(mContext, H5WebViewActivity.class);
        intent.putExtra("url", "https://source.sdkvendor.example/test/test_openqq/demo.html");
        intent.putExtra("params", "?");
        intent.putExtra("url_type", 8);
        intent.putExtra("title", "tttt");
        //APPLICATION模式启动需要添加Intent.FLAG_ACTIVITY_NEW_TASK标志
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Returns null until doPay runs and after destroy.
     */
    public static PayListener getPayListener() {
        return mPayListener;
    }

    public static void setLogoutListener(LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    public static LogoutListener getLogoutListener() {
        return mLogoutListener;
    }

    /**
     * 设置登陆状态
     * @param logined 是否登陆
     */
    public static void setLogined(boolean logined) {
        mLogined = logined;
    }

    /**
     * 显示悬浮按钮，注意:必须在登陆后才能显示
     */
    public static void showFloatingView() {
        // Does nothing before binding completes or before login. onServiceConnected calls this
        // again, so logging in before the bind finishes still shows the button.
        if (mFloatViewService != null && mLogined) {
            mFloatViewService.showFloat();
        }
    }

    /**
     * 隐藏悬浮按钮，注意:必须在登陆后才能隐藏
     */
    public static void hideFloatingView() {
        if (mFloatViewService != null && mLogined) {
            mFloatViewService.hideFloat();
        }
    }

    /**
     * Meant to be called from the host Activity's onResume, so the button returns when the game
     * comes back to the foreground.
     */
    public static void onResume() {
        // 处理悬浮按钮
        showFloatingView();
    }

    /**
     * Counterpart of onResume: hides the button while the game is in the background.
     */
    public static void onPause() {
        // 处理悬浮按钮
        hideFloatingView();

    }

    public static void destroy() {
        mPayListener = null;
        mLogined = false;
        Utils.closeAllPjActivity();
        try {
            // Only drops the Variables instance reference; its static flags keep their values.
            Variables.destroyInstance();
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
            ZallaToLogger.e("----》destroy()发生异常 ：" + e.getMessage());
        } finally {
            // Runs even if unbindService throws, so show/hide become no-ops and a later initialize
            // can start over.
            mFloatViewService = null;
            mZallaToSDK = null;
        }
    }

    public static int getAppId() {
        return mAppId;
    }

    public static String getZallaToChannelId() {
        return mChannelId;
    }

    public static String getAppkey() {
        return mAppKey;
    }

    public static Activity getContext() {
        return mContext;
    }

    // 用于绑定FloatViewService
    private static final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the service turns show/hide into no-ops until the service binds again.
            mFloatViewService = null;
            ZallaToLogger.d("-------------onServiceDisconnected()--------------");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the binder comes from FloatViewService. It shows the button at once if login
            // has already happened.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();

            showFloatingView();
        }
    };

    private void checkUpdate() {
        ZallaToLogger.d("-------------checkUpdate()--------------");

        try {
            Map<String, String> params = new HashMap<String, String>();

            HttpUtils.checkUpdate(Api.GAMEUPDATE, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject json, String msg) {
                    super.onSuccess(json, msg);
                    ZallaToLogger.d("----》checkUpdate onSuccess json：" + json.toString());
                    try {
                        // 先取出data节点
                        JSONObject dataJSONObject = json.optJSONObject("data");
                        int isForce = dataJSONObject.optInt("isForce");
                        String downloadUrl = dataJSONObject.optString("downloadUrl");
                        // Consts.paomadengtext is replaced only when scrollDescs is a non-empty
                        // JSON array. A missing key, a string value or an empty array leaves the
                        // old value in place.
                        if (dataJSONObject.opt("scrollDescs") != null && !dataJSONObject.opt("scrollDescs").toString().equals("")) {
                            if (dataJSONObject.optJSONArray("scrollDescs")!=null){
                                if (dataJSONObject.optJSONArray("scrollDescs").length()!=0){
                                    Consts.paomadengtext = dataJSONObject.optJSONArray("scrollDescs");
                                }
                            }

                        }
                        // A non-empty regType string is handed unchanged to
                        // Utils.setRegisterSwitch; a missing or empty one keeps the current
                        // switches.
                        if (dataJSONObject.optString("regType") != null && !dataJSONObject.optString("regType").equals("")) {
                            Utils.setRegisterSwitch(dataJSONObject.optString("regType"));
                        }
                        // Only isForce equal to 1 opens UpdateDialog. A missing value reads as 0,
                        // so nothing more happens.
                        if (isForce == 1) {
                            // 强制更新
                            new UpdateDialog(mContext, downloadUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg_code, String errorMsg) {
                    super.onFailure(msg_code, errorMsg);
                    // Consts.checkup is set here only, so it marks a failed update check.
                    Consts.checkup = true;
                    ZallaToLogger.e("----》checkUpdate onFailure errorMsg：" + errorMsg);
                    Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ZallaToLogger.e("----》checkUpdate()发生异常 ：" + e.getMessage());
        }
    }

    //悬浮按钮
    public static void getFloatMenu() {
        ZallaToLogger.d("-------------getFloatMenu()--------------");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", getmUserID());
        params.put("token", getmToken());
        params.put("lang", "zh_CN");
        HttpUtils.getFloatMenu("https://uc.sdkvendor.example/sdk/openFloat.do", params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);

                if (json != null) {
                    // The fresh response is cached first, and the menu below is read back from the
                    // cache. A null json therefore falls back to the configuration cached earlier.
                    AppCacheUtils.get(mContext).put("configuration", json.toString());
                }

                // If the service is not bound, the response is cached but no view changes.
                if (mFloatViewService != null) {
                    List<Boolean> iconshows = new ArrayList<>();
                    String configString = AppCacheUtils.get(mContext).getString("configuration");
                    if (!TextUtils.isEmpty(configString)) {
                        ZallaToLogger.d("" + configString);
                        try {
                            JSONObject json_data = new JSONObject(configString);
                            JSONObject dataJSONObject = json_data.optJSONObject("data");
                            JSONObject jsObject = dataJSONObject.optJSONObject("menu");
                            // Each menu value is parsed as a JSON object: isRed 1 gives true and
                            // anything else gives false, added in the order keys() returns. For
                            // example, entries with isRed 1 then 0 give [true, false].
                            Iterator iterator = jsObject.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                String value = jsObject.optString(key);
                                JSONObject jsonObjectvalue = new JSONObject(value);

                                boolean isRed;

                                if (jsonObjectvalue.optInt("isRed") == 1) {
                                    isRed = true;
                                } else {
                                    isRed = false;
                                }

                                ZallaToLogger.d("isRed = " + isRed);

                                iconshows.add(isRed);
                            }
                        } catch (JSONException e) {
                            ZallaToLogger.d("JSONException" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // The view is set up first, then given the red-mark flags, then shown, which
                    // also requires mLogined.
                    mFloatViewService.setView();
                    mFloatViewService.shows(iconshows);
                    showFloatingView();
                }
            }
        });
    }

    //礼包
    private static GiftListDialog giftListDialog;

    public static void showGiftDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (giftListDialog == null || !giftListDialog.isShowing()) {
            giftListDialog = new GiftListDialog(mContext);
            giftListDialog.show();
        }
    }

    //统计
    public static void postTongJi(String tongjiname) {
        ZallaToLogger.d("-------------postTongJi()--------------");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", getmUserID());
        params.put("token", getmToken());
        params.put("lang", "zh_CN");
        params.put("menuID", tongjiname);
        // Reuses the float-menu request helper with the click-count endpoint; the response is only
        // logged.
        HttpUtils.getFloatMenu("https://uc.sdkvendor.example/sdk/statMenuClick.do", params, new HttpListener() {

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                ZallaToLogger.d("----postTongJi()_onSuccess json ：" + json.toString());
                ZallaToLogger.d("----》postTongJi()_onSuccess msg ：" + msg);
            }
        });
    }

    public static void uploadPlayInfo(ZallaToRoleInfo roleInfo, UploadPlayInfoListener callback) {
        ZallaToLogger.d("-------------uploadPlayInfo()--------------");
        try {
            // When not logged in, this opens the login flow with no listener. The role info is
            // dropped and the callback is never called.
            if (!mLogined) {
                doLogin(null);
            } else {
                // A null or empty role reports failure through the callback and starts no task.
                if (roleInfo == null || roleInfo.isEmpty()) {
                    ZallaToLogger.d("缺少玩家信息");
                    callback.onFailure("缺少玩家信息");
                    return;
                }

                UploadPlayInfoTask task = new UploadPlayInfoTask(roleInfo, callback);
                task.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZallaToLogger.e("----》uploadPlayInfo()发生异常 ：" + e.getMessage());
        }
    }

    public static boolean checkPermission(String permission) {
        // Below Android 6.0, permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0 以下默认有权限
            return true;
        }
        // 查看是否已经获得此权限
        int permissionState = ContextCompat.checkSelfPermission(mContext, permission);
        // 已经获得权限
        // PackageManager.PERMISSION_GRANTED = 0
        // PackageManager.PERMISSION_DENIED = -1
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission){
        String[] permissions = {permission};

        // The answer arrives in the host Activity's onRequestPermissionsResult with
        // PERMISSION_CODE.
        ActivityCompat.requestPermissions(mContext, permissions, PERMISSION_CODE);
    }

    public static void requestPermission(String[] permissions){
        ActivityCompat.requestPermissions(mContext, permissions, PERMISSION_CODE);
    }

    /**
     * Only the token and user id are kept; userName is not stored.
     */
    public static void setLoginedInfo(String token, String userId, String userName){
        setmToken(token);
        setmUserID(userId);
    }

    public static String getmToken() {
        return mToken;
    }

    public static void setmToken(String mToken) {
        ZallaToSDK.mToken = mToken;
    }

    public static String getmUserID() {
        return mUserID;
    }

    public static void setmUserID(String mUserID) {
        ZallaToSDK.mUserID = mUserID;
    }

    public static String getUserAge(){
       return Utils.getAge(mContext);
    }

    public static void initFWindow() {
        try {
            // Checks the overlay permission only on Android 8.0 and above; on older versions no
            // prompt appears.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                if (!Settings.canDrawOverlays(getContext())) {
                    new CustomAlertDialog
                            .Builder(getContext())
                            .setTitle("权限提示：")
                            .setMsg("需要申请系统悬浮窗权限! ")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    // The package URI opens this app's own entry on the overlay
                                    // permission screen.
                                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                    getContext().startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitGame(Context context, final ExitGameListener listener) {
        new CustomAlertDialog.Builder(context)
                .setTitle("退出游戏：")
                .setMsg("亲爱的主人，您确定要退出嘛？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // destroy runs before the listener, so the game is told to exit only after
                        // the SDK is torn down. The "再玩玩" button has no listener and just closes
                        // the dialog.
                        destroy();
                        listener.onSuccess();
                    }
                })
                .setNegativeButton("再玩玩", null)
                .create()
                .show();
    }
}

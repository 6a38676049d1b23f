/*
 * Runs the SDK's account requests: password login, phone login, SMS code sending, phone binding
 * and real-name re-checks. Each request posts the stored url and params through HttpUtils.post and
 * handles the reply in an HttpListener callback. A successful login builds a ZallaToUserBean from
 * the reply's "data" object, marks the SDK logged in, reports to the LoginListener, and stores
 * tokens, user names and notices. It then hands isBindCard and statusIDC to doVerifyUID, which
 * either opens RealNameDialog or starts the TimingUtils countdown in doTimer. Cross-request state
 * lives in static Consts fields; Consts.data is later read by RealNameVerifyThread.
 */
package com.zallato.center.task;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zallato.center.Consts;
import com.zallato.center.ZallaToSDK;
import com.zallato.center.Variables;
import com.zallato.center.animator.BaseAnimatorSet;
import com.zallato.center.bean.ZallaToNoticeBean;
import com.zallato.center.bean.ZallaToPhonebean;
import com.zallato.center.bean.ZallaToThreePhonebean;
import com.zallato.center.bean.ZallaToUserBean;
import com.zallato.center.dialog.BaseDialog;
import com.zallato.center.dialog.LoginingDialog;
import com.zallato.center.dialog.MainDialog;
import com.zallato.center.dialog.NormalDialog;
import com.zallato.center.dialog.PhoneBindDialog;
import com.zallato.center.dialog.PhoneChoiceAccounDialog;
import com.zallato.center.dialog.PhoneDialog;
import com.zallato.center.dialog.QuickRegisterSuccessDialog;
import com.zallato.center.dialog.RealNameDialog;
import com.zallato.center.http.Api;
import com.zallato.center.http.HttpListener;
import com.zallato.center.http.HttpUtils;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.utils.NoticeDao;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.ZallaToSharedPreferences;
import com.zallato.center.utils.StringUtils;
import com.zallato.center.utils.TimerUtils;
import com.zallato.center.utils.TimingUtils;
import com.zallato.center.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Task
 */

public class LoginTask
        implements BaseTask {
    private Context mContext;
    private String url;
    private Map<String, String> params;
    private LoginListener loginListener;
    /**
     * Dialog that started the request. Progress dialogs are built on it, and it is dismissed on
     * success. It may be null, so every use is guarded.
     */
    private BaseDialog mDialog;
    /**
     * Only the first constructor sets this; tasks built with the second constructor keep it false.
     * That means they never show QuickRegisterSuccessDialog or force user type 2.
     */
    private boolean isQuickLogin;
    /**
     * One DAO per task, used by saveNotice to skip notices this user already has stored.
     */
    private NoticeDao mNoticeDao;
    /**
     * Login type copied into the user bean. A quick login overrides it with 2.
     */
    private int type ;
    private boolean mdialog;
    private BaseAnimatorSet mBasIn;
    private BaseAnimatorSet mBasOut;

    /**
     * Quick-login variant. Use this constructor when the reply should open
     * QuickRegisterSuccessDialog with the new account's credentials.
     */
    public LoginTask(Context context, boolean isQuickLogin,
                     String url, Map<String, String> params,
                     LoginListener loginListener, BaseDialog mDialog
            , int type) {
        this.type =type;
        this.isQuickLogin = isQuickLogin;
        this.mContext = context;
        this.url = url;
        this.params = params;
        this.loginListener = loginListener;
        this.mDialog = mDialog;
        this.mNoticeDao = new NoticeDao(context);
    }

    /**
     * Same as the first constructor without the isQuickLogin flag, which stays false.
     */
    public LoginTask(Context context,
                     String url, Map<String, String> params,
                     LoginListener loginListener, BaseDialog mDialog
            , int type) {
        this.type =type;
        this.mContext = context;
        this.url = url;
        this.params = params;
        this.loginListener = loginListener;
        this.mDialog = mDialog;
        this.mNoticeDao = new NoticeDao(context);
    }

    /**
     * The reply is only logged. No dialog, listener or stored state is touched on either success
     * or failure.
     */
    private void smsCode() {
        HttpUtils.post(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                ZallaToLogger.d("短信验证码发送成功onSuccess_json ：" + json.toString());
                ZallaToLogger.d("短信验证码发送成功onSuccess_msg ：" + msg);

            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                ZallaToLogger.e("短信验证码发送失败onFailure_code ：" + code);
                ZallaToLogger.e("短信验证码发送失败onFailure_errorMsg ：" + errorMsg);


            }
        });

    }
    /**
     * Closes mDialog only when the reply's "code" is 1. Any other code, or a reply without "code",
     * leaves the dialog open; the JSONException is just printed.
     */
    private void phoneBind() {
        HttpUtils.post(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                ZallaToLogger.d("手机绑定成功onSuccess_json ：" + json.toString());
                ZallaToLogger.d("手机绑定成功onSuccess_msg ：" + msg);
                try {
                    int code =json.getInt("code");
                    if(code==1&&mDialog!=null){
                        mDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                ZallaToLogger.e("手机绑定失败onFailure_code ：" + code);
                ZallaToLogger.e("手机绑定失败onFailure_errorMsg ：" + errorMsg);
            }
        });

    }
    /**
     * Phone-number login. Branches on the reply's smsLoginType: 1 and 2 log the user in directly,
     * and 3 opens an account chooser. Any other value does nothing after initFWindow, including a
     * missing field, which optInt reads as 0.
     */
    private void doPhoneLogin() {
        HttpUtils.post(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                if (mDialog != null) {
                    // The progress dialog stays up until onFinish, onFailure or onExcetion calls
                    // dismissProgressDialog.
                    mDialog.buildProgressDialog(new LoginingDialog(mDialog.getContext())).show();
                }
            }
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                ZallaToLogger.d("登录成功onSuccess_smsLoginType ：" + json.optInt("smsLoginType"));
                ZallaToLogger.d("登录成功onSuccess_msg ：" + msg);
                // Called before smsLoginType is inspected, so it also runs for type 3 and unknown
                // types.
                ZallaToSDK.initFWindow();
                int logintype =json.optInt("smsLoginType");
                if(json!=null&&(logintype==1)){
                    ZallaToPhonebean phonebean = new ZallaToPhonebean(json);
                    phonebean.getSmsLoginType();
                    phonebean.getData().getMobile();
                    JSONObject data = json.optJSONObject("data");
                    // A reply without "data" goes to onFailure("-1", ...). That notifies the
                    // listener, clears the logged-in flag and shows the message as a toast.
                    if (data != null) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ZallaToUserBean userBean = new ZallaToUserBean();
                        userBean.setUserName(data.optString("userName"));
                        userBean.setToken(data.optString("token"));
                        userBean.setUid(data.optString("userId"));
                        userBean.setNickname(data.optString("niceName"));
                        userBean.setEmail(data.optString("email"));
                        userBean.setActiveTime(data.optString("activeTime"));
                        userBean.setCreatedTime(data.optString("createdTime"));
                        userBean.setMobile(data.optString("mobile"));
                        userBean.setPassword(data.optString("password"));
                        ZallaToSDK.setLogined(true);
                        ZallaToSDK.setLoginedInfo(data.optString("token"), data.optString("userId"), data.optString("userName"));

                        // The phone number comes from the request params, not the reply, so it is
                        // whatever number the user typed. It is stored next to the reply's token.
                        ZallaToSharedPreferences.getInstance().save(PhoneDialog.PHONE_KEY_SPECIAL,params.get("mobile"));
                        ZallaToSharedPreferences.getInstance().save(PhoneDialog.TOKEN_KEY_SPECIAL,data.optString("token"));

                        userBean.setType(type);
                        if (isQuickLogin && ZallaToSDK.getContext() != null) {
                            // Quick login forces type 2 and shows the password before it is
                            // blanked below.
                            userBean.setType(2);
                            QuickRegisterSuccessDialog dialog = new QuickRegisterSuccessDialog(ZallaToSDK.getContext(),
                                    userBean.getUserName(), userBean.getPassword(), userBean.getToken(), userBean.getUid(), loginListener);
                            dialog.show();
                        }
                        // Blanked after QuickRegisterSuccessDialog received it, so the listener's
                        // bean never carries the password.
                        userBean.setPassword("");
                        if (loginListener != null) {
                            loginListener.onSuccess(userBean);
                        }
                        // Must be set before saveNotice runs, because saveNotice keys every notice
                        // by Consts.CUR_USERNAME.
                        Consts.CUR_USERNAME = userBean.getUserName();
                        Consts.CUR_UID = userBean.getUid();

                        //一机多号 记住密码
                        if (Consts.IS_REMEMBER_PASSWORD) {
                            //用户列表
                            JSONArray accounts = data.optJSONArray("accounts");
                            if (accounts != null) {
                                // Every listed account gets its own token saved and its name added
                                // to the user name list; entries that are not objects are skipped.
                                for (int x = 0; x < accounts.length(); ++x) {
                                    JSONObject obj = accounts.optJSONObject(x);
                                    if (obj != null) {
                                        String username = obj.optString("userName");
                                        String token = obj.optString("token");
                                        Utils.saveUserToken(username, token);

                                        Utils.updateUserNameList(username);
                                    }
                                }
                            }
                            //当前用户token保存为登录的token
                            Utils.saveUserToken(userBean.getUserName(), userBean.getToken());
                            //第三方登录 用户名列表不添加
                            if (!Consts.IS_THIRD_PART) {
                                // Third-party logins keep their name out of the saved user name
                                // list.
                                Utils.updateUserNameList(userBean.getUserName());
                            }

                        } else {
                            //Token 保存为空
                            Utils.saveUserToken(userBean.getUserName(), "");
                            if (!Consts.IS_THIRD_PART) {
                                Utils.updateUserNameList(userBean.getUserName());
                            }
                        }

                        JSONArray notices = data.optJSONArray("notices");
                        if (notices != null) {
                            ArrayList<ZallaToNoticeBean> noticeBeans = new ArrayList<>(notices.length());
                            // Builds notice beans from id, startTime and sdkNavId; non-object
                            // entries are skipped.
                            for (int x = 0; x < notices.length(); ++x) {
                                JSONObject obj = notices.optJSONObject(x);
                                if (obj != null) {
                                    ZallaToNoticeBean bean = new ZallaToNoticeBean();
                                    bean.id = obj.optString("id");
                                    bean.time = obj.optString("startTime");
                                    bean.navId = obj.optString("sdkNavId");
                                    noticeBeans.add(bean);
                                }
                            }
                            // saveNotice is called only when at least one notice parsed.
                            if (noticeBeans.size() != 0) {
                                //有新公告 NoticeDao添加
                                saveNotice(noticeBeans);
                            }
                        }

                        ZallaToSDK.getFloatMenu();

                        int isBindCard = data.optInt("isBindCard");
                        int statusIDC = data.optInt("statusIDC");
                        // Missing age reads as 0 and is stored as "0".
                        String age = data.optInt("age") + "";
                        Utils.setAge(mContext, age);
                        // Passes no dialog, so doTimer has nothing extra to dismiss when play time
                        // is used up.
                        doVerifyUID(userBean.getUserName(),null,isBindCard,statusIDC);
                    } else {
                        onFailure("-1", "服务器异常");
                    }
                    // Also runs after the missing-data onFailure path, so mDialog closes in both
                    // cases.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }else if(json!=null&&(logintype==2)){
                    // Same flow as type 1, except mDialog is dismissed only when "data" is
                    // present.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ZallaToUserBean userBean = new ZallaToUserBean();
                        userBean.setUserName(data.optString("userName"));
                        userBean.setToken(data.optString("token"));
                        userBean.setUid(data.optString("userId"));
                        userBean.setNickname(data.optString("niceName"));
                        userBean.setEmail(data.optString("email"));
                        userBean.setActiveTime(data.optString("activeTime"));
                        userBean.setCreatedTime(data.optString("createdTime"));
                        userBean.setMobile(data.optString("mobile"));
                        userBean.setPassword(data.optString("password"));
                        ZallaToSDK.setLogined(true);
                        ZallaToSDK.setLoginedInfo(data.optString("token"), data.optString("userId"), data.optString("userName"));

                        ZallaToSharedPreferences.getInstance().save(PhoneDialog.PHONE_KEY_SPECIAL,params.get("mobile"));
                        ZallaToSharedPreferences.getInstance().save(PhoneDialog.TOKEN_KEY_SPECIAL,data.optString("token"));

                        userBean.setType(type);
                        if (isQuickLogin && ZallaToSDK.getContext() != null) {
                            userBean.setType(2);
                            QuickRegisterSuccessDialog dialog = new QuickRegisterSuccessDialog(ZallaToSDK.getContext(),
                                    userBean.getUserName(), userBean.getPassword(), userBean.getToken(), userBean.getUid(), loginListener);
                            dialog.show();
                        }
                        userBean.setPassword("");
                        if (loginListener != null) {
                            loginListener.onSuccess(userBean);
                        }
                        Consts.CUR_USERNAME = userBean.getUserName();
                        Consts.CUR_UID = userBean.getUid();

                        //一机多号 记住密码
                        if (Consts.IS_REMEMBER_PASSWORD) {
                            //用户列表
                            JSONArray accounts = data.optJSONArray("accounts");
                            if (accounts != null) {
                                for (int x = 0; x < accounts.length(); ++x) {
                                    JSONObject obj = accounts.optJSONObject(x);
                                    if (obj != null) {
                                        String username = obj.optString("userName");
                                        String token = obj.optString("token");
                                        Utils.saveUserToken(username, token);

                                        Utils.updateUserNameList(username);
                                    }
                                }
                            }
                            //当前用户token保存为登录的token
                            Utils.saveUserToken(userBean.getUserName(), userBean.getToken());
                            //第三方登录 用户名列表不添加
                            if (!Consts.IS_THIRD_PART) {
                                Utils.updateUserNameList(userBean.getUserName());
                            }

                        } else {
                            //Token 保存为空
                            Utils.saveUserToken(userBean.getUserName(), "");
                            if (!Consts.IS_THIRD_PART) {
                                Utils.updateUserNameList(userBean.getUserName());
                            }
                        }

                        JSONArray notices = data.optJSONArray("notices");
                        if (notices != null) {
                            ArrayList<ZallaToNoticeBean> noticeBeans = new ArrayList<>(notices.length());
                            for (int x = 0; x < notices.length(); ++x) {
                                JSONObject obj = notices.optJSONObject(x);
                                if (obj != null) {
                                    ZallaToNoticeBean bean = new ZallaToNoticeBean();
                                    bean.id = obj.optString("id");
                                    bean.time = obj.optString("startTime");
                                    bean.navId = obj.optString("sdkNavId");
                                    noticeBeans.add(bean);
                                }
                            }
                            if (noticeBeans.size() != 0) {
                                //有新公告 NoticeDao添加
                                saveNotice(noticeBeans);
                            }
                        }

                        ZallaToSDK.getFloatMenu();

                        int isBindCard = data.optInt("isBindCard");
                        int statusIDC = data.optInt("statusIDC");
                        String age = data.optInt("age") + "";
                        Utils.setAge(mContext, age);
                        doVerifyUID(userBean.getUserName(),null,isBindCard,statusIDC);
                    } else {
                        onFailure("-1", "服务器异常");
                    }
                }else if(json!=null&&(logintype==3)){
                    if(mDialog!=null){
                        mDialog.dismiss();
                    }
                    ZallaToThreePhonebean threePhonebean =new ZallaToThreePhonebean(json);

                    PhoneChoiceAccounDialog accounDialog =new PhoneChoiceAccounDialog(mContext,loginListener,threePhonebean);
                    accounDialog.show();
                    ZallaToLogger.d("LastLoginTime："+threePhonebean.getData().getUsers().get(0).getLastLoginTime()+"----getMsg()=="+threePhonebean.getMsg());


                }
            }
            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                ZallaToLogger.e("登录失败onFailure_code ：" + code);
                ZallaToLogger.e("登录失败onFailure_errorMsg ：" + errorMsg);
                if (loginListener != null) {
                    loginListener.onFailure();
                }
                cleanUserInfo();
                Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
                if (mDialog != null) {
                    mDialog.dismissProgressDialog();
                }
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                ZallaToLogger.e("登录失败onExcetion_errorMsg ：" + errorMsg);
                if (loginListener != null) {
                    loginListener.onFailure();
                }
                cleanUserInfo();
                Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
                if (mDialog != null) {
                    mDialog.dismissProgressDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ZallaToLogger.d("登录完成onFinish");
                Consts.IS_THIRD_PART = false;
                if (mDialog != null) {
                    mDialog.dismissProgressDialog();
                }
            }
        });

    }

    /**
     * Account login used by start(). Unlike phone login, onStart closes mDialog before showing the
     * progress dialog, and a failure reopens MainDialog.
     */
    private void doLogin() {

        HttpUtils.post(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.buildProgressDialog(new LoginingDialog(mDialog.getContext())).show();
                }
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                ZallaToSDK.initFWindow();
                JSONObject data = json.optJSONObject("data");
                // Saved raw, and null when the reply has no data; RealNameVerifyThread reads
                // userId from it.
                Consts.data=data;
                if (data != null) {
                    ZallaToUserBean userBean = new ZallaToUserBean();
                    userBean.setUserName(data.optString("userName"));
                    userBean.setToken(data.optString("token"));
                    userBean.setUid(data.optString("userId"));
                    userBean.setNickname(data.optString("niceName"));
                    userBean.setEmail(data.optString("email"));
                    userBean.setActiveTime(data.optString("activeTime"));
                    userBean.setCreatedTime(data.optString("createdTime"));
                    userBean.setMobile(data.optString("mobile"));
                    userBean.setPassword(data.optString("password"));

                    ZallaToSDK.setLogined(true);
                    ZallaToSDK.setLoginedInfo(data.optString("token"), data.optString("userId"), data.optString("userName"));
                    // Quick login forces type 2 and shows the new credentials; otherwise the
                    // constructor's type is used.
                    if (isQuickLogin && ZallaToSDK.getContext() != null) {
                        userBean.setType(2);
                        QuickRegisterSuccessDialog dialog = new QuickRegisterSuccessDialog(ZallaToSDK.getContext(),
                                userBean.getUserName(), userBean.getPassword(), userBean.getToken(), userBean.getUid(), loginListener);
                        dialog.show();
                    }else {
                        userBean.setType(type);
                    }
                    // Cleared after the quick-register dialog took it, so listeners never see the
                    // password.
                    userBean.setPassword("");
                    if (loginListener != null) {
                        loginListener.onSuccess(userBean);
                    }
                    // Later token and name-list writes in this method go through
                    // Consts.CUR_USERNAME, so it must be set first.
                    Consts.CUR_USERNAME = userBean.getUserName();
                    Consts.CUR_UID = userBean.getUid();

                    //一机多号 记住密码
                    if (Consts.IS_REMEMBER_PASSWORD) {
                        //用户列表
                        JSONArray accounts = data.optJSONArray("accounts");
                        if (accounts != null) {
                            // Each account entry's token is saved and its name added to the list.
                            for (int x = 0; x < accounts.length(); ++x) {
                                JSONObject obj = accounts.optJSONObject(x);
                                if (obj != null) {
                                    String username = obj.optString("userName");
                                    String token = obj.optString("token");
                                    Utils.saveUserToken(username, token);

                                    Utils.updateUserNameList(username);
                                }
                            }
                        }

                        if (url == Api.LOGIN) {
                            if (Variables.getInstance().getUpwd() != Utils.getPwd(Consts.CUR_USERNAME)) {
                                Utils.saveUserToken(Consts.CUR_USERNAME, "");
                            }
                        }

                        //当前用户token保存为登录的token
                        Utils.saveUserToken(Consts.CUR_USERNAME, userBean.getToken());
                        //第三方登录 用户名列表不添加
                        if (!Consts.IS_THIRD_PART) {
                            Utils.updateUserNameList(Consts.CUR_USERNAME);
                        }
                    } else {
                        //Token 保存为空
                        Utils.saveUserToken(Consts.CUR_USERNAME, "");
                        if (!Consts.IS_THIRD_PART) {
                            Utils.updateUserNameList(Consts.CUR_USERNAME);
                        }
                    }

                    JSONArray notices = data.optJSONArray("notices");
                    if (notices != null) {
                        ArrayList<ZallaToNoticeBean> noticeBeans = new ArrayList<>(notices.length());
                        // Non-object notice entries are skipped; the DAO is written only if at
                        // least one notice parsed.
                        for (int x = 0; x < notices.length(); ++x) {
                            JSONObject obj = notices.optJSONObject(x);
                            if (obj != null) {
                                ZallaToNoticeBean bean = new ZallaToNoticeBean();
                                bean.id = obj.optString("id");
                                bean.time = obj.optString("startTime");
                                bean.navId = obj.optString("sdkNavId");
                                noticeBeans.add(bean);
                            }
                        }
                        if (noticeBeans.size() != 0) {
                            //有新公告 NoticeDao添加
                            saveNotice(noticeBeans);
                        }
                    }
                    ZallaToSDK.getFloatMenu();


                    // An empty mobile means no phone is bound, which is what triggers
                    // PhoneBindDialog below.
                    String mobile =data.optString("mobile");
                    ZallaToLogger.d("登录成功onSuccess_isBindPhone_是否绑定 :"+mobile);
                    String todayString = TimerUtils.getTodayString();
                    String userName =data.optString("userName");
                    int today             = StringUtils.parseInt(todayString);                      // 今天的日期
                    // Both days are compared as integers parsed by StringUtils.parseInt. The
                    // stored day is read from preferences keyed by the user name, with a fixed
                    // default when absent.
                    int savedDay             = StringUtils.parseInt(ZallaToSharedPreferences.getInstance().get(userName, "20180115"));             // 存储过的日期 缺省为 20180115
                    ZallaToLogger.d("读取数据: " + savedDay);

                    // 优先判断今天和上次显示的日期
                    PhoneBindDialog phoneBindDialog = null;
                    // Quick logins never get the bind-phone prompt.
                    if (!isQuickLogin) {
                        // A stored day later than today suppresses the prompt. Otherwise the entry
                        // is removed, so the next read falls back to the default.
                        if (today >= savedDay) {
                            // 发现新的一天 清除该用户的记录
                            ZallaToSharedPreferences.getInstance().remove(userName);
                            if(TextUtils.isEmpty(mobile)){
                                // 未绑定手机 显示绑定对话框
                                phoneBindDialog = new PhoneBindDialog(mContext, loginListener,userName);

                                phoneBindDialog.show();
                            }
                        }
                    }
                    int isBindCard = data.optInt("isBindCard");
                    int statusIDC = data.optInt("statusIDC");
                    String age = data.optInt("age") + "";
                    Utils.setAge(mContext, age);

                    // The bind dialog, possibly null, is passed on so doTimer can close it if the
                    // user is logged out at once.
                    doVerifyUID(userName,phoneBindDialog,isBindCard,statusIDC);

                } else {
                    onFailure("-1", "服务器异常");
                }

            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                ZallaToLogger.d("登录失败onFailure_code ：" + code);
                ZallaToLogger.d("登录失败onFailure_errorMsg ：" + errorMsg);
                if (loginListener != null) {
                    loginListener.onFailure();
                }
                cleanUserInfo();
                // For server code -6, when no password is saved for Consts.LOGIN_USERNAME, that
                // user's stored token is blanked.
                if (Integer.parseInt(code) == -6) {
                    if (TextUtils.isEmpty(Utils.getPwd(Consts.LOGIN_USERNAME))) {
                        Utils.saveUserToken(Consts.LOGIN_USERNAME, "");
                    }
                }
                Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
                if (mDialog != null) {
                    mDialog.dismissProgressDialog();
                }

                MainDialog dialog = new MainDialog(mContext, loginListener);
                dialog.show();
            }
            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                ZallaToLogger.d("登录失败onExcetion_errorMsg ：" + errorMsg);
                if (loginListener != null) {
                    loginListener.onFailure();
                }
                cleanUserInfo();
                if (url == Api.LOGIN) {
                    Utils.saveUserToken(Consts.CUR_USERNAME, "");
                }

                Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
                if (mDialog != null) {
                    mDialog.dismissProgressDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ZallaToLogger.d("登录完成onFinish");
                Consts.IS_THIRD_PART = false;
                if (mDialog != null) {
                    mDialog.dismissProgressDialog();
                }
            }
        });

    }


    /**
     * Re-runs the real-name check on demand. A successful reply feeds isBindCard, statusIDC and
     * age into doVerifyUID for Consts.CUR_USERNAME.
     */
    private void verify() {
        HttpUtils.post(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                // Unlike the other callbacks, onSuccess does not call super.onSuccess; it toasts
                // the server message directly.
                Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                try {
                    // getJSONObject throws when "data" is missing, and the empty catch then skips
                    // the age update and the real-name check.
                    JSONObject jsonObject= json.getJSONObject("data");
                    int isBindCard = jsonObject.optInt("isBindCard");
                    int statusIDC = jsonObject.optInt("statusIDC");
                    String age = jsonObject.optInt("age") + "";
                    Utils.setAge(mContext, age);
                    doVerifyUID(Consts.CUR_USERNAME,null,isBindCard,statusIDC);
                } catch (Exception e) {

                }


            }
            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                ZallaToLogger.d("实名验证失败onFinish："+errorMsg);
                  Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ZallaToLogger.d("实名验证完成onFinish");
            }
        });

    }




    /**
     * Adds a notice only when the DAO query for this user finds no matching row. query takes navId
     * before id while add takes id before navId, so keep each call's argument order as it stands.
     */
    private void saveNotice(ArrayList<ZallaToNoticeBean> noticeBeans) {
        //有新公告 NoticeDao添加
        for (ZallaToNoticeBean bean : noticeBeans) {
            if (mNoticeDao.query(Consts.CUR_USERNAME, bean.navId, bean.id, bean.time) <= 0) {
                mNoticeDao.add(Consts.CUR_USERNAME, bean.id, bean.navId, bean.time);
            }
        }
    }

    /**
     * Each BaseTask entry point maps to one request method on the same url and params.
     */
    @Override
    public void start() {
        doLogin();
    }
    // 手机号登录
    @Override
    public void startPhoneLogin() {
        doPhoneLogin();
    }
    // 发送短信验证码
    @Override
    public void startCode() {
        smsCode();
    }
    // 绑定手机号
    @Override
    public void startphonebind() {
        phoneBind();
    }



    @Override
    public void verifyUID() {
        verify();
    }

    /**
     * Only clears the SDK's logged-in flag; Consts user fields and saved tokens are left as they
     * are.
     */
    private void cleanUserInfo() {
        ZallaToSDK.setLogined(false);
    }

    /**
     * Applies the real-name and play-time rules from the login reply. When statusIDC is 0 nothing
     * happens, and any other value turns the checks on. isBindCard 1 opens RealNameDialog and
     * skips the timer; 2 means holiday; any other value means non-holiday. For example,
     * statusIDC=1 and isBindCard=3 calls doTimer(userName, dialog, false).
     */
    private void doVerifyUID(final String userName,Dialog dialog ,int isBindCard,int statusIDC){

        // 实名总开关
        ZallaToLogger.d("登录成功statusIDC_是否需要实名总开关 ："+statusIDC+"->1是，0否" );
        // 假日
        ZallaToLogger.d("登录成功isBindCard_是否节假日 ："+isBindCard+"->1:需要实名 "
                + "2:已实名&未成年&节假日 3:已实名&未成年&非节假日" );

        // 判断是否需要实名总开关
        boolean isHoliday;
        if(statusIDC!=0){
            if(isBindCard==1){
                new RealNameDialog(mContext, loginListener).show();
            }else{
                if(isBindCard==2){
                    isHoliday=true;

                }else {
                    //非节假日
                    isHoliday= false;
                }
                doTimer(userName,dialog,isHoliday);


            }

        }
    }

    /**
     * Uses the remaining play time from Utils.getLastTimeByName. A positive value starts a
     * countdown that logs out and shows a notice when it ends. Zero or less logs out at once and
     * shows the notice right away.
     */
    private void doTimer(String userName,Dialog dialog , boolean isHoliday ){
        // 判断游戏累计时间
        // 保存时间到本地
        int lastTime=Utils.getLastTimeByName(userName,isHoliday);
        ZallaToLogger.d("####getLastTimeByName:"+lastTime);
        if(lastTime>0){
            // Tip defaults to ssc_play_fail_tips3 and switches to tips1 or tips2 only when the
            // allowance left is no more than betweenTime.
            String tips=ResourceUtils.getStringById(mContext,"ssc_play_fail_tips3");
            long betweenTime = Utils.isCurrentInTimeScope(22, 0, 8, 0);

            // Total allowance for the day type minus the accumulated time, which is element [1] of
            // getAccumTimeByName. For example, an allowance of 90 with 60 accumulated gives 30.
            int maxPlayTime = Utils.getAllTime(isHoliday) - Integer.parseInt(Utils.getAccumTimeByName(userName)[1]);

            if(maxPlayTime<=betweenTime){

                if(isHoliday){
                    tips=ResourceUtils.getStringById(mContext,"ssc_play_fail_tips2");
                }else{
                    tips=ResourceUtils.getStringById(mContext,"ssc_play_fail_tips1");
                }
            }

            // Built now but shown only in the timer's onFinish; its button reopens MainDialog.
            final NormalDialog normalDialog =new NormalDialog(mContext,tips,"",null, ResourceUtils.getStringById(mContext,"ssc_over"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MainDialog(mContext, loginListener).show();
                }
            });

            // TimingUtils is a shared instance, so each login replaces the previous listener.
            TimingUtils.getInstance().setListener(new TimingUtils.timeListener() {
                @Override
                public void onTick() {
                    int time = Integer.parseInt(Utils.getAccumTimeByName(userName)[1]);
                    ZallaToLogger.d("####onTick->time:"+time);
                    // Each tick adds one to the stored accumulated time under today's date; a
                    // stored "41" becomes "42".
                    Utils.saveAccumTime(userName,Utils.getDate(), String.valueOf(time+1));
                }

                @Override
                public void onFinish() {
                   // 时间用完 退出登录并弹框提示
                    ZallaToSDK.doLogout();
                    normalDialog.show();
                }
            });

            // The countdown starts from the remaining time read above.
            TimingUtils.getInstance().startTimer(lastTime);
        }else{
            // No time left: the user is logged out first, and any passed dialog such as
            // PhoneBindDialog is closed before the notice opens.
            ZallaToSDK.doLogout();
            if(dialog!=null){
                dialog.dismiss();
            }
            String tips=ResourceUtils.getStringById(mContext,"ssc_play_fail_tips3");
            int accumTime= Integer.parseInt(Utils.getAccumTimeByName(userName)[1]) ;
            // The specific tip appears only when accumulated time has reached the allowance;
            // otherwise the default tips3 text stays.
            if(accumTime>= Utils.getAllTime(isHoliday)){
                if(isHoliday){
                    tips=ResourceUtils.getStringById(mContext,"ssc_play_fail_tips2");
                }else{
                    tips=ResourceUtils.getStringById(mContext,"ssc_play_fail_tips1");
                }
            }
            new NormalDialog(mContext,tips,"",null, ResourceUtils.getStringById(mContext,"ssc_over"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MainDialog(mContext, loginListener).show();
                }
            }).show();
        }
    }




}

/*
 * Shows the credentials of a freshly quick-registered account and offers three ways out: saving a
 * screenshot of the dialog to the gallery, sending the credentials to a phone number, or closing.
 * The constructor keeps the account values in fields, and sendUserInfo later posts them together
 * with device data. Closing and a successful screenshot both dismiss the dialog and then call
 * phonebind. phonebind may open a PhoneBindDialog, depending on whether the logged-in account has
 * a mobile and on a per-user value kept in shared preferences. Sending to a phone only dismisses
 * the dialog.
 */
package com.zallato.center.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.center.Consts;
import com.zallato.center.ZallaToSDK;
import com.zallato.center.http.HttpListener;
import com.zallato.center.http.HttpUtils;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.utils.ExternalStorage;
import com.zallato.center.utils.FormVerifyUtils;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.ZallaToSharedPreferences;
import com.zallato.center.utils.StringUtils;
import com.zallato.center.utils.TimerUtils;
import com.zallato.center.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickRegisterSuccessDialog extends BaseDialog {
    private Button pj_quick_regist_jietu;
    private ImageButton mClose;
    private TextView mUserNameTv;
    private TextView mPasswordTv;
    private EditText mPhoneEt;
    private TextView mSendTv;
    /**
     * Set from the phone field on every send tap, after trimming. sendUserInfo reads it from here
     * rather than taking it as a parameter.
     */
    private String mobile;
    private String userName;
    private String password;
    /**
     * token and uid are not shown in the UI. They are only passed through to the sendUserInfo
     * request.
     */
    private String token;
    private String uid;
    private LoginListener mLoginListener;

    public QuickRegisterSuccessDialog(Context context, String username, String password, String token, String uid, LoginListener loginListener) {
        super(context);
        setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_quick_register_success"));
        mLoginListener = loginListener;
        userName = username;
        this.password = password;
        this.token = token;
        this.uid = uid;
        // Views are looked up by resource name through ResourceUtils, so these lookups must come
        // after setContentView has inflated the layout.
        mUserNameTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_username"));
        mPasswordTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_password"));
        mPhoneEt = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_phone"));
        mSendTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_send"));
        mClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_close"));
        pj_quick_regist_jietu = (Button)findViewById(ResourceUtils.getId(mContext,"pj_quick_regist_jietu"));
        mUserNameTv.setText(username);
        // The password is shown as plain text, so the screenshot taken by qieping captures it.
        mPasswordTv.setText(password);
        pj_quick_regist_jietu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qieping();
            }
        });
        //监听关闭按钮(能取消输入的发送信息，同时点击后触发弹窗)
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the bind dialog that phonebind may open is shown on its
                // own.
                dismiss();
                phonebind();
            }
        });
        //监听发送事件
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means leading or trailing spaces do not make checkMobile fail.
                mobile = mPhoneEt.getText().toString().trim();
                if (!FormVerifyUtils.checkMobile(mobile)) {
                    Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when checkMobile accepted the number. Otherwise a toast is shown
                // and the dialog stays open.
                sendUserInfo();
            }
        });
    }

    /**
     * 显示弹窗
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * 发送账号信息
     */
    private void sendUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Concatenating with an empty string turns the app id into a String, whatever numeric type
        // getAppId returns.
        params.put("gameId", ZallaToSDK.getAppId() + "");
        params.put("cid", ZallaToSDK.getZallaToChannelId());
        params.put("udid", Utils.getUDID(mContext));
        params.put("model", Utils.getPhoneModel());
        params.put("imei", Utils.getIMEI(mContext));
        params.put("mobile", mobile);
        params.put("userName", userName);
        params.put("password", password);
        params.put("uid", uid);
        // Only the key set is printed, so the values, including the password, do not appear in
        // this output.
        System.out.println("url:https://uc.gamecenter.example/sms/sendUserInfo.doparams参数：" + params.keySet().toString());
        // The post is asynchronous, so the callbacks below run after this method has already
        // returned.
        HttpUtils.post("https://uc.gamecenter.example/sms/sendUserInfo.do", params, new HttpListener() {

            @Override
            public void onSuccess(JSONObject json, String msg) {
                Utils.showToast("账号信息已发送您的手机，请注意查收并保管！");
                ZallaToLogger.d("sendUserInfo_mobile json: " + json.toString());
                ZallaToLogger.d("sendUserInfo_mobile msg: " + msg);
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                ZallaToLogger.e("code:" + code + " msg:" + errorMsg);
                // Logs first, then passes control to the default failure handling of HttpListener.
                super.onFailure(code, errorMsg);
            }
        });
        // Runs right after the request is queued. The dialog is gone before any reply arrives, and
        // a failure does not bring it back.
        dismiss();
    }

    /**
     * 截图方法
     */
    public void qieping() {
        // Both storage permissions are required, and both are checked up front. Only their
        // combination decides whether saving may proceed.
        boolean hasWriteStoragePermission = ZallaToSDK.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasReadStoragePermission = ZallaToSDK.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasPermission= false;
        if (hasWriteStoragePermission && hasReadStoragePermission) {
            hasPermission = true;
        } else {
            hasPermission = false;
        }
        // On API 23 and above, any missing permission is requested and the method returns without
        // saving. The user must tap again after granting. Below API 23 no request is made and
        // execution goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ZallaToLogger.d("安卓6.0以上系统");
            if (!hasPermission) {
                ZallaToLogger.d("没有申请权限");
                if (!hasWriteStoragePermission) {
                    ZallaToLogger.d("进行申请写入权限");
                    ZallaToSDK.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!hasReadStoragePermission) {
                    ZallaToLogger.d("进行申请读取权限");
                    ZallaToSDK.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                ZallaToLogger.d("不管有没有授权，都停止执行，直到再触发点击");
                return;
            }
        }
        if (ExternalStorage.isAvailable()) {
            // The decor view's drawing cache covers the whole dialog window, including the shown
            // username and password.
            View dView = getWindow().getDecorView();
            dView.setDrawingCacheEnabled(true);
            dView.buildDrawingCache();
            Bitmap bmp = dView.getDrawingCache();
            // If the cache comes back null, nothing is saved, no toast is shown, and the dialog
            // stays open.
            if (bmp != null) {
                try {
                    // The Photo folder sits under the external storage root. The result of mkdir
                    // is not checked, so a failed mkdir shows up as an exception from
                    // FileOutputStream, which the outer catch handles.
                    File appDir = new File(Environment.getExternalStorageDirectory(), "Photo");
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                    ZallaToLogger.d("appDir: "+appDir);
                    // The name is the current time in milliseconds, so taps in different
                    // milliseconds write different files.
                    String fileName = "" + System.currentTimeMillis() + ".png";
                    ZallaToLogger.d("fileName: "+fileName);
                    File file = new File(appDir, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect for this format.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    try {
                        // The copy into MediaStore has its own catch, so a FileNotFoundException
                        // here still lets the scan broadcast and the success toast go ahead.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                                file.getAbsolutePath(), fileName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Asks the media scanner to index the written file so it shows up in gallery
                    // apps.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                    Toast.makeText(mContext, "截图成功，已保存到您的相册", Toast.LENGTH_SHORT).show();
                    dismiss();
                    // Only a successful save goes on to the phone-bind check. The failure branch
                    // below only dismisses.
                    phonebind();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "截图失败.", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        } else {
            Toast.makeText(mContext, "您没开启读写权限请在应用管理中开启.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 绑定弹窗弹出设置
     */
    private void phonebind() {
        // Reads the current account data held in Consts.data. For org.json, optString returns an
        // empty string when the key is absent, and that is the case checked further down.
        String mobile = Consts.data.optString("mobile");
        ZallaToLogger.d("登录成功onSuccess_isBindPhone_是否绑定 :" + mobile + "null开始绑定，其他否");
        String todayString = TimerUtils.getTodayString();
        String userName = Consts.data.optString("userName");
        //int类型数据
        int today = StringUtils.parseInt(todayString);

        // The reminder value is stored under the user name as key. When nothing is stored yet, the
        // fixed fallback string is parsed instead.
        int remindDate = StringUtils.parseInt(
                ZallaToSharedPreferences.getInstance().get(userName, "20180115"));
        ZallaToLogger.d("读取数据: " + remindDate);
        //绑定提醒弹窗
        if (today >= remindDate) {
            Consts.remind = true;
            if (Consts.remind) {
                // Only an account without a bound mobile gets the PhoneBindDialog and has a new
                // value saved.
                if (mobile.equals("")) {
                    PhoneBindDialog phoneBindDialog = new PhoneBindDialog(mContext, mLoginListener, userName);
                    phoneBindDialog.show();
                    //存储时间
                    Consts.IS_BIND_PHONE = TimerUtils.date();
                    ZallaToLogger.d("存储数据时间: " + Consts.IS_BIND_PHONE);
                    ZallaToSharedPreferences.getInstance()
                            .save(userName, Consts.IS_BIND_PHONE);
                }
            }
        }
    }
}

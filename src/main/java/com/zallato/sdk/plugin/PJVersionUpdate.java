/*
 * Checks a remote endpoint for a game update and, when the reply asks for one, shows an upgrade
 * dialog. updates() sends the game id, device identifiers, channel and version strings in an HTTP
 * GET and passes the reply text to parseUpdateResult. That method builds the returned bean and,
 * only for state 1 with isUpdate 1, schedules openDialog on the main thread. Failures along the
 * way end in a bean from the no-argument constructor rather than an exception. Instances come only
 * from the lazily created getInstance singleton.
 */
package com.zallato.sdk.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.bean.PJVersionUpdateBean;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏更新
 */
public class PJVersionUpdate {

    private static PJVersionUpdate instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PJVersionUpdate getInstance(){
        if(null==instance){
            instance=new PJVersionUpdate();
        }
        return instance;
    }

    /**
     * 游戏更新接口
     */
    private final String updateURL = "https://update.example/api/checkGameUpdate.html";
    private PJVersionUpdate(){}
    /**
     * 游戏更新
     */
    public PJVersionUpdateBean updates(){
        SSFuseLogger.getInstance().i("---------The message updates------- ");
        SSFuseLogger.getInstance().setTesting(4086,3,"-----------游戏执行更新-----------");

        PJVersionUpdateBean bean;
        /**
         * 更新请求
         */
        try {
            // Every value is sent as text; numeric ids are turned into strings by concatenating
            // with "", so an app id of 1001 goes out as "1001".
            Map<String,String> params = new HashMap<>();
            params.put("gameID",""+ ZallaToFuseSDK.getInstance().getAppID());
            params.put("imei",PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
            params.put("mac",PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext()));
            params.put("model",""+PhoneInfoUtil.getPhoneModel());
            params.put("udid",PhoneInfoUtil.getUDID(ZallaToFuseSDK.getInstance().getContext()));
            params.put("cid",""+ZallaToFuseSDK.getInstance().getCurrChannel());
            params.put("sdkVersion",ZallaToFuseSDK.getInstance().getSDKVersionCode());
            params.put("gameVersion",PhoneInfoUtil.getPhoneGameVersion(ZallaToFuseSDK.getInstance().getContext()));
            // Any dialog is scheduled inside parseUpdateResult, so the returned bean only
            // describes the reply.
            String updateResult = ZallaToHttpUtils.httpGet(updateURL, params);
            /**
             * 解析返回
             */
            bean = PJVersionUpdate.parseUpdateResult(updateResult);
        }catch (Exception e){
            SSFuseLogger.getInstance().setTesting(4086,2,"error:"+e.getMessage());
            bean = new PJVersionUpdateBean();
        }

        return bean;
    }


    /**
     * 根据业务请求返回 做动作
     */
    private static PJVersionUpdateBean parseUpdateResult(String updateResult){
        PJVersionUpdateBean pjVersionUpdateBean;
        /**
         * 判断
         */
        if(null==updateResult|| TextUtils.isEmpty(updateResult)){
            pjVersionUpdateBean = new PJVersionUpdateBean();
            return pjVersionUpdateBean;
        }

        try {
            JSONObject jsonObj = new JSONObject(updateResult);
            // optInt gives 0 when "state" is absent or not a number, so such replies take the
            // default branch.
            int state = jsonObj.optInt("state");
            switch (state){
                case 1:
                    JSONObject jsonData = jsonObj.optJSONObject("data");
                    // State is read again from the top-level object, so it is 1 here. Absent data
                    // fields become 0 or "" through the opt getters.
                    pjVersionUpdateBean = new PJVersionUpdateBean(
                            jsonObj.optInt("state"),
                            jsonData.optInt("isUpdate"),
                            jsonData.optString("downloadUrl"),
                            jsonData.optInt("isForce"),
                            jsonData.optString("updateLog"),
                            jsonData.optString("gameVersion"),
                            jsonData.optString("sdkVersion"));
                    // Only isUpdate exactly 1 shows the dialog. The bean is copied to a final
                    // local because the Runnable cannot capture pjVersionUpdateBean, which is
                    // assigned more than once.
                    if(pjVersionUpdateBean.getIsUpdate()==1){
                        final PJVersionUpdateBean bean = pjVersionUpdateBean;
                        // Android dialogs must be created and shown on the UI thread, and this
                        // method may run on a worker thread after the network call.
                        ZallaToFuseSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                SSFuseLogger.getInstance().setTesting(4086,3,"-----------执行升级-----------");
                                openDialog(bean.getUpdateLog(),bean.getDownloadUrl(),bean.getIsForce());
                            }
                        });
                    }
                    break;
                // Any state other than 1, for example 0 or a missing field, yields a default bean.
                default:pjVersionUpdateBean = new PJVersionUpdateBean();
                    break;
            }
        } catch (JSONException e) {
            SSFuseLogger.getInstance().setTesting(4086,2,"error:"+e.getMessage());
            pjVersionUpdateBean = new PJVersionUpdateBean();
        }
        return pjVersionUpdateBean;
    }

    /**
     * 升级弹窗
     */
    private static void openDialog(final String msg, final String  downloadURL, final int isForce){
        final AlertDialog.Builder builder = new AlertDialog.Builder(ZallaToFuseSDK.getInstance().getContext());
        builder.setMessage(msg);
        /**
         * 强制更新
         */
        if(isForce==1){
            builder.setTitle("强制更新");
            builder.setCancelable(false);
            builder.setNegativeButton("退出",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Finishing the activity and then ending the process stops the game from
                    // running without the update.
                    ZallaToFuseSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
        }else {
            builder.setTitle("升级提示");
            // An optional update can be skipped: this negative button, like the back key, only
            // closes the dialog and the game goes on.
            builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        /**
         * 升级
         */
        builder.setPositiveButton("更新",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse(downloadURL);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                ZallaToFuseSDK.getInstance().getContext().startActivity(intent);
            }
        });
        /**
         * 显示升级
         */
        builder.create().show();
    }
}

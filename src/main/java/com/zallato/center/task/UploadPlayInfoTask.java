/*
 * Sends one role's state (name, level, server, money) and the current user's token to the
 * exit-stat endpoint, then relays the outcome to an optional listener. Only start does work; the
 * other task operations are empty. Each start call issues a new request, and the result arrives
 * later through HttpListener callbacks, with exceptions reported as failures.
 */
package com.zallato.center.task;

import com.zallato.center.Consts;
import com.zallato.center.bean.ZallaToRoleInfo;
import com.zallato.center.http.Api;
import com.zallato.center.http.HttpListener;
import com.zallato.center.http.HttpUtils;
import com.zallato.center.listener.UploadPlayInfoListener;
import com.zallato.center.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadPlayInfoTask implements BaseTask {
    /**
     * Package-private so ResultForwarder in this package can read it through its
     * owner.
     */
    UploadPlayInfoListener mListener;
    /**
     * Read only inside start; if it is null then, the first getter call throws
     * NullPointerException.
     */
    private ZallaToRoleInfo mRoleInfo;

    public UploadPlayInfoTask(ZallaToRoleInfo roleInfo, UploadPlayInfoListener listener) {
        mRoleInfo = roleInfo;
        mListener = listener;
    }

    @Override
    public void start() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roleName", mRoleInfo.getRoleName());
        // Level and money become strings through concatenation, so a level of 35 is sent as "35";
        // the key is sent spelled roleLever.
        params.put("roleLever", mRoleInfo.getRoleLevel() + "");
        params.put("roleServer", mRoleInfo.getRoleServer());
        params.put("roleMoney", mRoleInfo.getRoleMoney() + "");
        // The extra parameter is always sent, as an empty string.
        params.put("extra", "");
        // The token is looked up from Consts.CUR_USERNAME when start runs, so it belongs to
        // whichever user is current at that moment.
        params.put("token", Utils.getTokenByUserName(Consts.CUR_USERNAME));

        HttpUtils.post(Api.EXIT_STAT_URL, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                super.onSuccess(data,msg);
                // A null listener means the result is dropped without notice.
                if (mListener != null) {
                    mListener.onSuccess(msg);
                }
            }

            @Override
            public void onFailure(String errCode,String msg) {
                super.onFailure(errCode,msg);
                if (mListener != null) {
                    mListener.onFailure(msg);
                }
            }

            @Override
            public void onExcetion(String msg) {
                // Exceptions reach the listener as ordinary failures carrying the exception
                // message.
                super.onExcetion(msg);
                if (mListener != null) {
                    mListener.onFailure(msg);
                }
            }


        });

    }


    @Override
    public void startPhoneLogin() {

    }

    @Override
    public void startCode() {

    }

    @Override
    public void startphonebind() {

    }

    @Override
    public void verifyUID() {

    }


}

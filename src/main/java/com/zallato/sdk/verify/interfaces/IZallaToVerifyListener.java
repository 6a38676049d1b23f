package com.zallato.sdk.verify.interfaces;

import com.zallato.sdk.InitResult;
import com.zallato.sdk.SSFusePayResult;
import com.zallato.sdk.verify.UToken;

/**
 * SDK反馈数据的回调接口
 */
public interface IZallaToVerifyListener {
    /**
     * Gets the login token once verification ends; the other methods report login, init and pay
     * stages.
     */
    void onVerifyAthResult(UToken ltwsUToken);

    void getToken();//request start login
    void getObjects();//request get login Obj

    void onInitResultResult(InitResult initResult);//init result

    void onPayResult(SSFusePayResult payResult);//pay result
}

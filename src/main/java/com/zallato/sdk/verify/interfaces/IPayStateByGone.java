/*
 * Receives each payment stage: start, success with its pay params, a failure code, or a caught
 * exception.
 */
package com.zallato.sdk.verify.interfaces;

import com.zallato.sdk.SSFusePayParams;

/**
 * 支付过程各阶段的状态回调
 */
public interface IPayStateByGone {
    void getStartPay(Object ltws);//开始支付
    void getPayResultBySuc(SSFusePayParams ltwsPayParams);//支付成功
    void getPayResultByFailed(Object code);//支付失败
    void getPayResultByErrCatch(Exception e);//支付发生异常
}

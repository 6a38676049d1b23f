/*
 * Handles payment in two steps. pay() records a WriterLogUp entry and runs an OrderTask with the
 * params. The task calls back onPay, which hands the data to the channel pay plugin created by
 * init(). This singleton registers itself as the task's OnPay listener, so one instance receives
 * every callback.
 */
package com.zallato.sdk.plugin;

import com.zallato.sdk.IPay;
import com.zallato.sdk.PluginFactory;
import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.SSFusePayParams;
import com.zallato.sdk.pay.OrderTask;
import com.zallato.sdk.utils.WriterLogUp;

public class ZallaToPay implements OrderTask.OnPay {

    private static ZallaToPay instance;

    private IPay payPlugin;

    private ZallaToPay(){

    }

    public static ZallaToPay getInstance(){
        if(null == instance) {
            instance = new ZallaToPay();
        }

        return instance;
    }

    public void init(){
        payPlugin = (IPay)PluginFactory.getInstance().initPlugin(2);
    }

    public boolean isSupport(String methodName){
        return payPlugin == null ? false:payPlugin.isSupportMethod(methodName);
    }

    public void pay(SSFusePayParams playInfo) {
        WriterLogUp.getInstall().recordData(WriterLogUp.PAY);
        try
        {
            OrderTask orderTasks = new OrderTask();
            // The listener must be set before execute, because onPay is how the order result
            // reaches the channel plugin.
            orderTasks.setOnPays(this);
            orderTasks.execute(playInfo);
        }
        catch (Exception e)
        {
            // Exceptions while creating or starting the task are only logged here, and the caller
            // receives no result from this method.
            WriterLogUp.getInstall().recordData(WriterLogUp.PAY,"error-"+e.getMessage());
            SSFuseLogger.getInstance().e( "pay get order error: " + e.getMessage());
        }
    }

    @Override
    public void onPay(SSFusePayParams data) {
        SSFuseLogger.getInstance().d("-----------channelSDK pay()-----------");
        // Without a pay plugin from init() there is no channel pay to hand the order to.
        if (payPlugin != null) {
            payPlugin.pay(data);
        }
    }
}

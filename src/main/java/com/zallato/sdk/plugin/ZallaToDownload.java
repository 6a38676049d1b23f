/*
 * Singleton wrapper around the download plugin created by init(). isSupport and download reach the
 * plugin only when isPluginInited finds it non-null. Otherwise isSupport answers false and
 * download does nothing but log.
 */
package com.zallato.sdk.plugin;

import com.zallato.sdk.IDownload;
import com.zallato.sdk.PluginFactory;
import com.zallato.sdk.SSFuseLogger;

public class ZallaToDownload {

    private static ZallaToDownload instance;

    private IDownload downloadPlugin;


    private ZallaToDownload(){

    }

    public static ZallaToDownload getInstance(){
        if(null == instance) {
            instance = new ZallaToDownload();
        }

        return instance;
    }

    public void init(){
        downloadPlugin = (IDownload)PluginFactory.getInstance().initPlugin(6);
    }

    public boolean isSupport(String methodName){
        return isPluginInited() ? downloadPlugin.isSupportMethod(methodName) : false;
    }

    public void download(String downUrl, boolean supportBreakpoint, boolean showConfirmDialog) {
        if(isPluginInited()) {
            downloadPlugin.download(downUrl, supportBreakpoint, showConfirmDialog);
        }
        // These log lines are written whether or not the plugin exists, so they do not prove that
        // a download started.
        SSFuseLogger.getInstance().d("-----------user download()-----------");
        SSFuseLogger.getInstance().setTesting(4086, 3,"-----------YinHuDownload download()-----------");

    }

    /**
     * isSupport and download both call this, so without init each call adds another not-inited
     * test message.
     */
    private boolean isPluginInited() {
        boolean ret = false;

        if(null==downloadPlugin) {
            ret = false;
            SSFuseLogger.getInstance().setTesting(4086, 4,"The download plugin is not inited or inited failed.");
        }else {
            ret = true;
        }

        return ret;
    }

}

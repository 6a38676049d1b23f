/*
 * Wraps the SDK's user, pay, share and analytics calls behind one eagerly created singleton.
 * active() must run first: it stores the use-SDK flag and game version and tags the WebView user
 * agent. initSDK and getCurrChannel read that flag, and the activity's lifecycle forwards read it
 * through isActive. login, pay, switchLogin and exit post their SDK calls through runOnMainThread.
 * pay, share and sendExtraData first unpack untyped maps in which numbers must be Double and text
 * String.
 */
package com.yx.sanhai.utils;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.SSFusePayParams;
import com.zallato.sdk.ShareParams;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.UserExtraData;
import com.zallato.sdk.plugin.ZallaToAnalytics;
import com.zallato.sdk.plugin.ZallaToPay;
import com.zallato.sdk.plugin.ZallaToShare;
import com.zallato.sdk.plugin.ZallaToUser;
import com.yx.sanhai.webview.MyISSFuseActivitySDKListener;

import java.util.HashMap;
import java.util.Map;

public class ZallaToSDKHelp {

    private static ZallaToSDKHelp instance = new ZallaToSDKHelp();
    /**
     * Boxed, so it stays null until active() runs.
     */
    private Boolean active;
    private String gameVersion;

    private ZallaToSDKHelp() {
    }

    public static ZallaToSDKHelp getInstance() {
        return instance;
    }

    /**
     * @param active 是否使用songshu SDK
     */
    public void active( WebView webView, boolean active, String gameVersion ) {
        // Both values are kept for isActive, getCurrChannel and getGameversion. The given WebView
        // must not be null, since its settings are read next.
        this.active = active;
        this.gameVersion = gameVersion;
        setUAWebview( webView );
    }
    /**
     * 在UserAgent后追加 webview 标识
     * @param webView
     */
    public void setUAWebview(WebView webView) {
        
        // Each call appends again, so two calls leave the marker twice. For example, an agent
        // ending "Safari/537.36" becomes "Safari/537.36 webview/1 ", with the trailing space.
        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        userAgent = userAgent + " webview/1 ";
        webSettings.setUserAgentString( userAgent );
    }

    /**
     * 须在Activity onCreate中执行这些方法
     */
    public void initSDK( Activity currActivity, boolean isDebug ) {
        // Does nothing unless active() set the flag true. Any exception from init or onCreate is
        // printed and swallowed, so the caller continues.
        if (isActive()) {
            SSFuseLogger.DEBUG_MODES = isDebug;// 设置false 不输出SDK以及渠道插件输出的sdk类日志
            ZallaToFuseSDK.getInstance().setSDKListener( new MyISSFuseActivitySDKListener() );
            try {
                ZallaToFuseSDK.getInstance().init( currActivity );
                ZallaToFuseSDK.getInstance().onCreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录接口
     */
    public void login() {
        ZallaToFuseSDK.getInstance().runOnMainThread( new Runnable() {
            @Override
            public void run() {
                ZallaToUser.getInstance().login();// 用户登陆接口
            }
        } );
    }

    /**
     * 支付接口
     */
    public void pay( Map m ) {

        // Values are read on the caller's thread and captured by the Runnable. Numbers must be
        // Double, and intValue truncates toward zero, so a price of 6.99 becomes 6. A missing key
        // throws NullPointerException, and a value of another type throws ClassCastException.
        int buyNum = ((Double)m.get( "buyNum" )).intValue();
        int coinNum = ((Double)m.get( "coinNum" )).intValue();
        String extension = (String)m.get( "extension" );
        int price = ((Double)m.get( "price" )).intValue();
        String productId = (String)m.get( "productId" );
        String productName = (String)m.get( "productName" );
        String productDesc = (String)m.get( "productDesc" );
        String roleId = (String)m.get( "roleId" );
        int roleLevel = ((Double)m.get( "roleLevel" )).intValue();
        String roleName = (String)m.get( "roleName" );
        String serverId = (String)m.get( "serverId" );
        String serverName = (String)m.get( "serverName" );
        String vipLevel = (String)m.get( "vipLevel" );
        // productNum is never set on the pay params. It only goes to the analytics record after
        // the pay call.
        int productNum = ((Double)m.get( "productNum" )).intValue();
        ZallaToFuseSDK.getInstance().runOnMainThread( new Runnable() {
            @Override
            public void run() {
                SSFusePayParams data = new SSFusePayParams();
                data.setBuyNum( buyNum );// 购买数量
                data.setCoinNum( coinNum );// 玩家游戏币余额
                data.setExtension( extension );// 扩展字段
                data.setPrice( price );// 价格
                data.setProductId( productId );// 商品ID
                data.setProductName( productName );// 商品名字
                data.setProductDesc( productDesc );// 商品描述
                data.setRoleId( roleId );// 角色ID
                data.setRoleLevel( roleLevel );// 角色等级
                data.setRoleName( roleName );// 角色名字
                data.setServerId( serverId );// 服务器ID
                data.setServerName( serverName );// 服务器名字
                data.setVip( vipLevel );// 玩家VIP等级
                ZallaToPay.getInstance().pay( data );// 支付

                ZallaToAnalytics.getInstance().pay( price, productNum );// 记录充值
            }
        } );
    }

    /**
     * Unlike login or pay, this runs on the caller's thread without runOnMainThread. All six
     * values are String casts, so missing keys pass null to the setters.
     */
    public void share( Map m ) {
        String title = (String)m.get( "title" );
        String content = (String)m.get( "content" );
        String sourceName = (String)m.get( "sourceName" );
        String sourceUrl = (String)m.get( "sourceUrl" );
        String titleUrl = (String)m.get( "titleUrl" );
        String url = (String)m.get( "url" );
        ShareParams mSP = new ShareParams();
        mSP.setTitle( title );
        mSP.setContent( content );
        mSP.setDialogMode( true );
        mSP.setSourceName( sourceName );// 分享来源的名称
        mSP.setSourceUrl( sourceUrl );// 分享来源的Url
        mSP.setTitleUrl( titleUrl );// 点击标题跳转的Url
        mSP.setUrl( url );// 点击Content跳转的Url
        ZallaToShare.getInstance().share( mSP );
    }

    /**
     * 切换账号接口
     */
    public void switchLogin() {
        ZallaToFuseSDK.getInstance().runOnMainThread( new Runnable() {
            @Override
            public void run() {

                ZallaToUser.getInstance().switchLogin();// 切换用户
            }
        } );
    }

    /**
     * 渠道是否支持指定接口
     */
    public boolean isUserSupport( String method ) {
        // exit() calls this with "exit" to ask the user plugin whether the current channel
        // implements that method.
        return ZallaToUser.getInstance().isSupport( method );
    }

    /**
     * 退出接口，渠道支持时才调用
     */
    public void exit() {
        // When the channel lacks exit support, nothing happens.
        if (isUserSupport( "exit" )) {// 渠道是否支持退出接口
            ZallaToFuseSDK.getInstance().runOnMainThread( new Runnable() {
                @Override
                public void run() {

                    ZallaToUser.getInstance().exit();// 退出接口
                }
            } );
        }
    }

    /**
     * 玩家数据提交
     */
    public void sendExtraData( Map m ) {
        // Runs on the caller's thread. serverId, moneyNum and type must be Double and are
        // truncated by intValue, while level is read as a String. For example, type 2.0 becomes
        // data type 2.
        UserExtraData extraData = new UserExtraData();
        int serverId = ((Double)m.get( "serverId" )).intValue();
        String serverName = (String)m.get( "serverName" );
        String roleId = (String)m.get( "roleId" );
        String roleName = (String)m.get( "roleName" );
        String level = (String)m.get( "level" );
        int moneyNum = ((Double)m.get( "moneyNum" )).intValue();
        String roleGameName = (String)m.get( "roleGameName" );
        String others = (String)m.get( "others" );
        String gameName = (String)m.get( "gameName" );

        extraData.setDataType( ((Double)m.get( "type" )).intValue() );
        extraData.setServerID( serverId );
        extraData.setServerName( serverName );
        extraData.setRoleID( roleId );
        extraData.setRoleName( roleName );
        extraData.setRoleLevel( level );
        extraData.setMoneyNum( moneyNum );
        extraData.setRoleGameName( roleGameName );
        extraData.setOthers( others );
        extraData.setGameName( gameName );

        ZallaToUser.getInstance().submitExtraData( extraData );
    }

    public Boolean isActive() {
        return active;
    }

    public Map getCurrSubChannel() {
        // A new one-entry map on each call, holding the SDK's current channel under subChannel.
        Map currSubChannel = new HashMap();
        currSubChannel.put( "subChannel", ZallaToFuseSDK.getInstance().getCurrChannel() );
        return currSubChannel;
    }

    public Map getCurrChannel() {
        Map channel = new HashMap();
        // The channel is "zallato" only when the SDK is used, otherwise "android-nosdk".
        if (active) {
            channel.put( "channel", "zallato" );
        } else {
            channel.put( "channel", "android-nosdk" );
        }
        return channel;
    }

    public Map getGameversion() {
        // Holds null if active() has not run or the meta-data had no version.
        Map version = new HashMap();
        version.put( "gameversion", gameVersion );
        return version;
    }
}

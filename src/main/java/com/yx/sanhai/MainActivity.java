/*
 * Hosts the game page in one WebView and passes Activity lifecycle events to the SDK. onCreate
 * reads manifest meta-data, builds the game URL from it and the debug flag, sets up the web
 * resource cache and loads the page. It then gives the WebView and the use-SDK flag to
 * ZallaToSDKHelp before initializing the SDK. That flag, set once here, decides whether every
 * later lifecycle override reaches the SDK. Debug builds load from a development server named in
 * meta-data and get an extra reload button.
 */
package com.yx.sanhai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.plugin.ZallaToUser;
import com.yx.sanhai.utils.CommonUtils;
import com.yx.sanhai.utils.ZallaToSDKHelp;
import com.yx.sanhai.webview.MyWebViewHelp;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class MainActivity extends Activity {
    private WebView webView;
    /**
     * True for a debuggable APK as judged by CommonUtils. It picks the debug URL, cache debug
     * mode, SDK logging and the test button.
     */
    private boolean isDebug;
    private boolean isUseZallaToSDK;
    /**
     * Kept only if the package lookup fails. A missing gameVersion meta-data key overwrites it
     * with null.
     */
    private String gameVersion = "1.0.0";
    /**
     * Built once in initGameUrl. The test button reloads this same string, so its timestamp stays
     * the one from creation.
     */
    private String gameUrl;
    private String debugGameServer;
    private ConstraintLayout mainLayout;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        // Must come first, because URL choice, cache setup, WebView setup, SDK logging and the
        // test button all read it.
        isDebug = CommonUtils.isApkInDebug( this );

        initPropery();
        initGameUrl();

        initCache();
        initAndLoadWebview();
        // Needs the webView assigned just above. It must run before initSDK, which initializes
        // only when the flag stored here is true.
        ZallaToSDKHelp.getInstance().active( webView, isUseZallaToSDK, gameVersion );
        ZallaToSDKHelp.getInstance().initSDK( this, isDebug );

        initTestBtn();
    }

    /**
     * A missing string key yields null and a missing boolean yields false. If the lookup throws,
     * all three fields keep their prior values: version "1.0.0", SDK off and no debug server.
     */
    public void initPropery() {
        try{
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA );
            gameVersion = appInfo.metaData.getString( "gameVersion" );
            isUseZallaToSDK = appInfo.metaData.getBoolean( "useZallaToSDK" );
            debugGameServer = appInfo.metaData.getString( "debugGameServer" );
            Log.d( "initPropery", "gameVersion : " + gameVersion + " isUseZallaToSDK : " + isUseZallaToSDK );
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Release builds load the fixed production page. Debug builds use port 7456 on
     * debugGameServer, so host devbox gives devbox:7456/build. The current millisecond time is
     * appended as a query value, so each launch requests a different URL.
     */
    public void initGameUrl() {
        gameUrl = "https://game-web.example/androidsongshu/web-mobile/index.html?time=" + System.currentTimeMillis();

        if (isDebug) {
            gameUrl = "http://" + debugGameServer + ":7456/build?time=" + System.currentTimeMillis();
        }
    }
    public void initX5() {

    }

    /**
     * 初始化cache并设置
     */
    public void initCache() {
        // Configures the shared WebViewCacheInterceptor before onCreate loads the page. Files go
        // in cache_path_name under the app cache dir, capped at 1024*1024*200 = 209,715,200 bytes
        // (200 MiB). It uses FORCE caching with json and mp3 added to the extension list.
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder( this );
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        cacheExtensionConfig.addExtension( "json" ).addExtension( "mp3" );

        builder.setCachePath( new File( getCacheDir(), "cache_path_name" ) )//
                .setCacheSize( 1024 * 1024 * 200 )//
                .setConnectTimeoutSecond( 20 )//
                .setReadTimeoutSecond( 20 )//
                .setCacheType( CacheType.FORCE )
                .setCacheExtensionConfig( cacheExtensionConfig )//扩展名列表
                .setDebug( isDebug );//是否开启调试模式
        WebViewCacheInterceptorInst.getInstance().init( builder );
    }

    /**
     * Only debug builds get this unlabelled Button on the root ConstraintLayout, which reloads
     * gameUrl through MyWebViewHelp.
     */
    public void initTestBtn() {
        if (isDebug) {
            mainLayout = (ConstraintLayout)findViewById( R.id.mainLayout );
            Button testBtn = new Button( this );
            testBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    MyWebViewHelp.getInstance().loadUrl( gameUrl );
                }
            } );
            mainLayout.addView( testBtn );
        }
    }

    /**
     * Assigns webView, which ZallaToSDKHelp.active and onDestroy rely on, then starts loading
     * gameUrl through the MyWebViewHelp singleton.
     */
    public WebView initAndLoadWebview() {
        webView = (WebView)findViewById( R.id.webview );
        MyWebViewHelp webviewHelp = MyWebViewHelp.getInstance();
        webviewHelp.initWebView( this, webView, isDebug ).loadUrl( gameUrl );

        return webView;
    }

    /**
     * This and the following forwards call the SDK only while it is active, then call super, so
     * the SDK sees each event before the framework does.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onActivityResult( requestCode, resultCode, data );
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    public void onStart() {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onStart();
        }
        super.onStart();
    }

    public void onPause() {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onPause();
        }
        super.onPause();
    }

    public void onResume() {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onResume();
        }
        super.onResume();
    }

    public void onNewIntent( Intent intent ) {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onNewIntent( intent );
        }
        super.onNewIntent( intent );
    }

    public void onStop() {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onStop();
        }
        super.onStop();
    }

    public void onDestroy() {
        // The helper tears the WebView down before the field is cleared and before the SDK's
        // onDestroy.
        MyWebViewHelp.getInstance().destoryWebView();
        webView = null;
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onDestroy();
        }
        super.onDestroy();
    }

    public void onRestart() {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onRestart();
        }
        super.onRestart();
    }

    public void onConfigurationChanged( Configuration newConfig ) {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onConfigurationChanged( newConfig );
        }
        super.onConfigurationChanged( newConfig );
    }

    protected void onSaveInstanceState( Bundle outState ) {
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onSaveInstanceState( outState );
        }
        super.onSaveInstanceState( outState );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // Here super runs before the SDK sees the result, the reverse of the other forwards.
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the default back handling does not run. With the
        // SDK inactive, only the log line happens.
        SSFuseLogger.getInstance().d( "OnBackPressed." );
        if (ZallaToSDKHelp.getInstance().isActive()) {
            ZallaToFuseSDK.getInstance().onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, final KeyEvent event ) {
        // While the SDK is active the back key is consumed and calls the user exit directly,
        // without the isUserSupport("exit") check used by exit(). Other keys keep their default
        // handling.
        if (ZallaToSDKHelp.getInstance().isActive()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ZallaToFuseSDK.getInstance().runOnMainThread( new Runnable() {
                    @Override
                    public void run() {
                        ZallaToUser.getInstance().exit();
                    }
                } );
                return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

}

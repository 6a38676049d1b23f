package com.yx.sanhai.webview;

import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MyWebChromeClient extends WebChromeClient {
    /**
     * One Gson instance is shared by all prompt and alert calls.
     */
    Gson gson = new Gson();

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        // For the sample message above, getScheme gives "js", getAuthority gives "webview", and
        // getQueryParameter returns the decoded methodName and param.
        Uri uri = Uri.parse(message);
        if ("js".equals(uri.getScheme())) {

            if ("webview".equals(uri.getAuthority())) {
                Map map = new HashMap<>();
                String methodName = uri.getQueryParameter("methodName");
                // Both checks must pass. url is the prompting page's address, compared by scheme
                // and authority against the origin recorded by MyWebViewHelp.loadUrl.
                Boolean isCanInvoke = MyWebViewHelp.getInstance().isGamePage(url) && MyWebViewHelp.getInstance().getJsInterface().canInvoke(methodName);
                if(isCanInvoke){
                    String param = uri.getQueryParameter("param");
                    try {
                        // getMethod finds only public methods whose single parameter is exactly
                        // Map, which the allowlisted names must match.
                        Method method = MyJSInterface.class.getMethod(methodName, Map.class);
                        Map paramMap = null;
                        if (param != null) {
                             // Gson parses the JSON into a Map with untyped values, so JSON
                             // numbers arrive as Double.
                             paramMap =gson.fromJson(param, Map.class);
                        }
                        Map returnMap = (Map) method.invoke(MyWebViewHelp.getInstance().getJsInterface(), paramMap);
                        // A null return is not sent back here; it falls through to confirm(null)
                        // below.
                        if (returnMap != null) {
                            String returnData = gson.toJson(returnMap);
                            //弹窗口返回
                            result.confirm(returnData);
                            return true;
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }else{
                    System.out.println(methodName + "不是合法的方法");
                }

                result.confirm(null);

            }
            // Returning true stops the WebView from showing its own prompt dialog for js-scheme
            // messages.
            return true;//这里必须返回true
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // view  为你的webview
        //url 为你当前web的url
        //message  为js传递过来的内容
        //result  js端需要传递给native 返回的内容
        Uri uri = Uri.parse(message);
        // Alerts are used to carry return values from the page; here they are only printed.
        if ("js".equals(uri.getScheme())) {
            if ("webview".equals(uri.getAuthority())) {
                String methodName = uri.getQueryParameter("methodName");
                String param = uri.getQueryParameter("param");
                System.out.println("接收android 主动调用js的返回值 methodName " + methodName);
                System.out.println("接收android 主动调用js的返回值 param " + param );
                if (param != null) {
                    Map map = gson.fromJson(param, Map.class);
                }
            }
        }
        // The alert is always confirmed and true is returned, so no dialog ever appears for any
        // alert.
        result.confirm();
        return true;
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Below API 23, MyWebViewClient's onReceivedHttpError is never delivered, so a title such
        // as one containing "404" is used to detect error pages instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                view.loadUrl("about:blank");// 避免出现默认的错误界面
            }
        }
    }
}

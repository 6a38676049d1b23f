/*
 * Provides blocking HTTP helpers: httpPost and httpGet both encode a parameter map with getParams,
 * send it as a form body or a query string, and return the whole response body as one string for
 * status 200, or null for any other status or exception. getState then reads a JSON response and
 * reports success when its state field is "0". Errors are logged and printed rather than thrown,
 * so callers detect failure only through the null result.
 */
package com.zallato.sdk.utils;

import android.os.StrictMode;

import com.zallato.sdk.SSFuseLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ZallaToHttpUtils {


    /**
     * http请求
     *
     * @param params:post请求参数
     * @param url:请求地址
     */
    public static String httpPost(String url, Map<String, String> params) {
        SSFuseLogger.getInstance().i("YHhttpPost post url：" + url);
        String paramStr = "";
        // A null map sends an empty body; getParams also returns an empty string for an empty map.
        if (null != params) {
            paramStr = getParams(params);
        }
        // 打开url
        HttpURLConnection connection = null;
        String result = null;
        URL requestUrl = null;
        try {
            requestUrl = new URL(url);
            // Both branches yield an HttpURLConnection; the HTTPS cast only checks that an https
            // URL opened a secure connection, and a failed cast is caught below.
            if (requestUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpsURLConnection) requestUrl.openConnection();
            } else {
                connection = (HttpURLConnection) requestUrl.openConnection();
            }
            //设置请求方式
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, otherwise writing the body
            // fails.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // 设置通用的请求属性
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            connection.setUseCaches(false);
            // 设置连接超时
            connection.setConnectTimeout(5000);
            //发送请求
            DataOutputStream dop = new DataOutputStream(
                    connection.getOutputStream());
            // writeBytes keeps only the low byte of each char; encoded values are ASCII, while
            // keys are written unencoded.
            dop.writeBytes(paramStr);
            dop.flush();
            dop.close();
            // The first getResponseCode call sends the request and waits for the status; the
            // second returns the cached code.
            SSFuseLogger.getInstance().i("YHhttpPost getResponseCode=" + connection.getResponseCode());
            // 获取响应的输入流对象
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(
                        connection.getInputStream());
                // 创建字符输入流，为输入流添加缓存
                BufferedReader bufferedReader = new BufferedReader(in);
                StringBuffer strBuffer = new StringBuffer();
                // 存储服务器返回的结果
                String line = null;
                // 循环读取返回结果
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, so line breaks in the body are lost.
                    strBuffer.append(line);
                }
                // 关闭输入流
                in.close();
                result = strBuffer.toString();
                SSFuseLogger.getInstance().i("YHhttpPost post请求result：" + result);
            } else {
                SSFuseLogger.getInstance().i("YHhttpPost 请求异常");
                // Thrown inside the try, so it is caught just below and the method returns null.
                throw new RuntimeException("请求异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SSFuseLogger.getInstance().i("YHhttpPost 请求：error info:" + e.getMessage());
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (null != connection) {
                //关闭HttpURLConnection
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * With a null or empty map the URL still ends in "?", so a URL x becomes "x?".
     */
    public static String httpGet(String url, Map<String, String> params) {
        String getParam = "";
        if (params != null) {
            getParam = getParams(params);
        }
        String requestUrl = url + "?" + getParam;
        String result = null;
        HttpURLConnection con = null;
        try {
            // permitAll removes this thread's StrictMode checks, so the request is not flagged
            // when httpGet runs on the main thread; the policy stays in place after the call.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            SSFuseLogger.getInstance().i("YHhttpGet get请求地址：" + requestUrl);
            // Only a connect timeout of 5000 ms is set, and the default GET method is used.
            con = (HttpURLConnection) new URL(requestUrl).openConnection();
            con.setConnectTimeout(5000);
            // This call sends the request; on a non-200 status the body is not read and null is
            // returned through the exception below.
            SSFuseLogger.getInstance().i("YHhttpGet get请求地址：getResponseCode=" + con.getResponseCode());
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(con.getInputStream());
                // 创建字符输入流，为输入流添加缓存
                BufferedReader bufferedReader = new BufferedReader(in);
                StringBuffer strBuffer = new StringBuffer();
                // 存储服务器返回的结果
                String line = null;
                // 循环读取返回结果
                while ((line = bufferedReader.readLine()) != null) {
                    strBuffer.append(line);
                }
                // 关闭输入流
                in.close();

                result = strBuffer.toString();

                SSFuseLogger.getInstance().i("YHhttpGet get 请求result：" + result);
            } else {
                SSFuseLogger.getInstance().i("YHhttpGet 请求异常");
                throw new RuntimeException("请求异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SSFuseLogger.getInstance().i("YHhttpGet 请求：error info:" + e.getMessage());
        }finally {
            if (null != con) {
                //关闭HttpURLConnection
                con.disconnect();
            }
        }
        return result;
    }


    /**
     * Returns false for null input without parsing; non-JSON text throws JSONException to the
     * caller. optString returns an empty string when state is absent, which also gives false; for
     * example {"state":"0"} gives true and {"state":"1"} false.
     */
    public static boolean getState(String jsonResult) throws JSONException {
        boolean flagVerify = false;

        if(null != jsonResult){
            JSONObject response = new JSONObject(jsonResult);

            if("0".equals(response.optString("state"))){
                SSFuseLogger.getInstance().d("success");
                flagVerify = true;
            } else {
                SSFuseLogger.getInstance().e("Request IS ERROR");
                flagVerify = false;
            }
        }

        return flagVerify;
    }

    /**
     * Joins each entry as key=value& and drops the last ampersand. Values are URL-encoded as
     * UTF-8, null or empty values become empty, and keys are used unchanged, in the map's
     * iteration order. For example a HashMap holding a -> "x y" and b -> null yields "a=x+y&b=".
     */
    public static String getParams(Map<String, String> params) {
        SSFuseLogger.getInstance().i("http params = " +  params.toString());
        // Returns before the trailing-ampersand trim, which would fail with lastIndexOf returning
        // -1 on an empty string.
        if (0 == params.size()) {
            return "";
        }
        String data = "";
        Set<String> keySet = params.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = params.get(key);
            try {
                if (value != null && !value.equals("")) {
                    value = URLEncoder.encode(value, "UTF-8");
                } else {
                    value = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            data += (key + "=" + value + "&");
        }
        return data.substring(0, data.lastIndexOf("&"));
    }


}

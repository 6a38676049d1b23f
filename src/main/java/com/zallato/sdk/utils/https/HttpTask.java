/*
 * Runs one form-encoded HTTP GET or POST on AsyncTask's shared thread pool and reports the outcome
 * to an HttpListener on the main thread. doPost or doGet stores the listener and starts the task
 * with the URL and the method as its two arguments. doInBackground returns the body text, and
 * onPostExecute unpacks the server's state, msg and data fields. An instance runs only once, since
 * AsyncTask rejects a second execute.
 */
package com.zallato.sdk.utils.https;

import android.content.Context;
import android.os.AsyncTask;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, String>
{
	private static final String TAG = HttpTask.class.getSimpleName();
	
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	/**
	 * Keys of the reply envelope: an int status, a failure message, and the data object handed
	 * over on success.
	 */
	private static final String RESPONSE_STATUS = "state";
	private static final String RESPONSE_MSG = "msg";
	private static final String RESPONSE_DATA = "data";

	private static final int RESPONSE_STATUS_OK = 1;
	
	private Context mContext;
	private Map<String, Object> mParams;
	private HttpURLConnection mConn;
	private HttpListener mListener;
	
	public HttpTask(Context ctx)
	{
		mContext = ctx;
	}

	/**
	 * Fills the caller's map in place with app, channel and device fields, overwriting any keys of
	 * the same name; a null map is replaced by a new one. The body is encoded later on the pool
	 * thread from mParams.
	 */
	public void doPost(String url, Map<String, Object> param, HttpListener listener)
	{
		mListener = listener;
		mParams = param;

        if (mParams == null)
        {
            mParams = new HashMap<String, Object>();
        }

		mParams.put("gameID", ZallaToFuseSDK.getInstance().getAppID() + "");
		mParams.put("cid", ZallaToFuseSDK.getInstance().getCurrChannel() + "");
		mParams.put("imei", PhoneInfoUtil.getIMEI(this.mContext));
		mParams.put("model", PhoneInfoUtil.getPhoneModel());
		mParams.put("udid", PhoneInfoUtil.getUDID(this.mContext));
		mParams.put("mac", PhoneInfoUtil.getMAC(this.mContext));
		mParams.put("gameVersion", PhoneInfoUtil.getPhoneGameVersion(this.mContext));
		mParams.put("sdkVersion", ZallaToFuseSDK.getInstance().getSDKVersionCode());

		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, METHOD_POST);
	}

	/**
	 * Encodes the map into the query string without the device fields that doPost adds; a null map
	 * still appends a bare '?'.
	 */
	public void doGet(String url, Map<String, Object> param, HttpListener listener)
	{
		mListener = listener;

		url = url + "?" + HttpTask.map2form(param);

		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, METHOD_GET);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	/**
	 * params[0] is the URL and params[1] the method. Only HTTP 200 returns the body; any other
	 * code or any exception yields null, which onPostExecute treats as no reply.
	 */
	@Override
	protected String doInBackground(String... params)
	{
        try
        {
			SSFuseLogger.getInstance().d("Http " + params[1] + " URL: " + params[0]);
			mConn = (HttpURLConnection) (new URL(params[0])).openConnection();
			mConn.setRequestMethod(params[1]);
			mConn.setReadTimeout(30000);
			mConn.setConnectTimeout(30000);
			mConn.setDoInput(true);
			mConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (params[1].equals(METHOD_POST))
			{
				// The body is written before the response is requested, since the connection
				// accepts no output after that.
				mConn.setDoOutput(true);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(mConn.getOutputStream(), "UTF-8"));
				writer.write(HttpTask.map2form(mParams));
				writer.flush();
				writer.close();
			}
			mConn.connect();
        	InputStream is = mConn.getInputStream();
            byte[] buf = new byte[1024*1024];
            int len;               
            // The bytes are decoded once at the end, so a character split across reads stays whole.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) 
            {
                sb.write(buf, 0, len);
            }
            is.close();
			SSFuseLogger.getInstance().d("Http response: Code=" + mConn.getResponseCode());
            if (mConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				SSFuseLogger.getInstance().d("Http response: Body=" + sb.toString("UTF-8"));
				return sb.toString("UTF-8");
			}
        }
        catch (Exception e)
        {
			SSFuseLogger.getInstance().d("Http Exception: " + e.getLocalizedMessage());
        	e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Example: {"state":1,"data":{"uid":5}} calls onResponse with {"uid":5}.
	 * {"state":0,"msg":"bad"}, or state 1 with an empty data object, calls onFailed with msg.
	 * Non-JSON text or a missing field throws JSONException, which is only logged, so neither
	 * callback runs. onCompleted follows regardless, even for a null body.
	 */
	@Override
	protected void onPostExecute(String response)
	{
		super.onPostExecute(response);

		if (mListener != null && !isCancelled())
		{
			if (response != null)
			{
				JSONObject json;
                try
                {
                    json = new JSONObject(response);
                    if (json.getInt(RESPONSE_STATUS) == RESPONSE_STATUS_OK
							&& json.getJSONObject(RESPONSE_DATA) != null && json.getJSONObject(RESPONSE_DATA).length() > 0)
                	{
                		mListener.onResponse(json.getJSONObject(RESPONSE_DATA));
					}
					else
					{
						mListener.onFailed(json.getString(RESPONSE_MSG));
					}
                }
                catch (JSONException e)
                {
					SSFuseLogger.getInstance().d("Http response body isn't json format!");
                	e.printStackTrace();
                }
			}
			mListener.onCompleted();
		}
		mListener = null;
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel; the listener hears onCancelled
	 * once and is then dropped.
	 */
	@Override
	protected void onCancelled()
	{
		if (mConn != null)
		{
			mConn.disconnect();
		}
		super.onCancelled();
		if (mListener != null)
		{
			mListener.onCancelled();
			mListener = null;
		}
	}

	/**
	 * Map转JSON
	 * @param map
	 * @return
	 */
	public static String map2json(Map<String, Object> map)
	{
		// A null map gives an empty string; otherwise the result is the map's JSON text.
		if (map == null)
        {
            return "";
        }

		SSFuseLogger.getInstance().d("Http params: " + map.toString());
		JSONObject json = new JSONObject(map);
		return json.toString();
	}

	/**
	 * Map转表单字符串，带url编码
	 * @param map
	 * @return
	 */
	public static String map2form(Map<String, Object> map)
	{
		// Only values are URL-encoded; keys go out unchanged, and null or empty values give
		// "key=". Example: {a:"x y", b:null} becomes "a=x+y&b=", in the map's iteration order. If
		// encoding fails, the raw value is sent.
		if (map == null)
        {
            return "";
        }
		SSFuseLogger.getInstance().d("Http params: " + map.toString());
		String result = "";
		Set<String> keySet = map.keySet();
		for(Iterator<String> iterator=keySet.iterator();iterator.hasNext();)
		{
			String key = iterator.next();
			String value = "";
			if(map.get(key) != null && !map.get(key).equals(""))
			{
				try
				{
					value = String.valueOf(map.get(key));
					value = URLEncoder.encode(value, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			result += key + "=" + value + "&";
		}
		// 去掉末尾的 "&"（空 Map 时没有）
		int end = result.lastIndexOf("&");
		if (end >= 0)
		{
			result = result.substring(0, end);
		}
		return result;
	}
}

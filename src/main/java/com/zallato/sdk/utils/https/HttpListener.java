/*
 * Callback base whose hooks all do nothing unless overridden; HttpTask reports results, completion
 * or cancellation through them.
 */
package com.zallato.sdk.utils.https;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpListener
{
	public void onResponse(JSONObject data) throws JSONException{}

	public void onFailed(String msg){}
	
	public void onCompleted(){}

	public void onCancelled() {}
}

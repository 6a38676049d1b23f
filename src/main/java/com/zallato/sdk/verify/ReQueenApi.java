/*
 * Starts background report uploads for log text, level data or play duration. Each method builds a
 * RecordRequestHttpBocImp through the constructor matching its payload and runs it in an
 * AsyncHttpPool, passing 3, 1 or 2 as the task argument.
 */
package com.zallato.sdk.verify;

import android.os.AsyncTask;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.UserExtraData;

public class ReQueenApi {

	public static void writeLogRequest(String infoTx) {
		AsyncHttpPool asp = new AsyncHttpPool(new RecordRequestHttpBocImp(infoTx));
		// THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of on AsyncTask's serial
		// default.
		asp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
	}

	public static void levelRequest(UserExtraData extraData) {
		AsyncHttpPool asp = new AsyncHttpPool(new RecordRequestHttpBocImp(extraData));
		asp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
	}

	public static void timeInRequest(int type, int time) {
		SSFuseLogger.getInstance().i("---type:"+type+" time:"+time);
		AsyncHttpPool asp = new AsyncHttpPool(new RecordRequestHttpBocImp(type, time));
		asp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
	}
}

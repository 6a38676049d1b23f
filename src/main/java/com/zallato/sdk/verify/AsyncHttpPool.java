/*
 * Calls one of the listener's four request methods, chosen by the first execute argument, and
 * returns that method's Boolean as the task's result. The class defines no onPostExecute.
 */
package com.zallato.sdk.verify;

import android.os.AsyncTask;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.verify.interfaces.IZallaToRequestUpListener;

/**
 * Runs one report off the main thread. The Integer picks it: 1 level, 2 play time, 3 log, any
 * other the general request.
 */
public class AsyncHttpPool extends AsyncTask<Integer, Void, Boolean> {

    private final IZallaToRequestUpListener listener;

    public AsyncHttpPool(IZallaToRequestUpListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... types) {
        try {
            // Executing with no argument, or with a null one, throws here inside the try, so it
            // also returns false after logging.
            switch (types[0]) {
                case 1:
                    return listener.requestLevel();
                case 2:
                    return listener.requestTimeLength();
                case 3:
                    return listener.requestLog();
                default:
                    return listener.request();
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the listener, becomes false after logging, so
            // a failed report never reaches the caller as an exception.
            SSFuseLogger.getInstance().e("report failed: " + e);
            return false;
        }
    }
}

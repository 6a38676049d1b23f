/*
 * Dialogs here extend this class, which strips the title and makes the window background
 * transparent in its constructor. A running request can register a progress dialog through
 * buildProgressDialog and later close it through dismissProgressDialog. Only the most recently
 * registered dialog is tracked.
 */
package com.zallato.center.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the account centre dialogs: no title and a transparent window, so only the layout's own
 * panel shows. It also keeps the progress dialog that a running request shows over it.
 */
public class BaseDialog extends Dialog {

    /** The context the dialog was built with; subclasses look their resources up with it. */
    protected Context mContext;

    private Dialog mProgressDialog;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Must run before any setContentView in the subclasses.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Keeps d as this dialog's progress dialog and returns it, so the caller can show it.
     */
    public Dialog buildProgressDialog(Dialog d) {
        mProgressDialog = d;
        return d;
    }

    /**
     * Dismisses the kept progress dialog if it is showing.
     */
    public void dismissProgressDialog() {
        // Does nothing when no dialog was registered or it is no longer showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}

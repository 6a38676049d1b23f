/*
 * Shows and hides one indeterminate, cancelable progress dialog held by the instance.
 */
package com.zallato.center.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class BaseFunction {

	private ProgressDialog loadingDialog = null;

	public void showProgressDialog(Activity context, String msg) {
		try {
			if (context != null) {

				// 强制获取parent
				while (context.getParent() != null) {
					// Climbs to the top-level parent activity so the dialog is built on it.
					context = context.getParent();
				}

				if (loadingDialog == null) {
					// Built only once, so later calls reuse the dialog bound to the first activity
					// and only change its message.
					loadingDialog = new ProgressDialog(context);
				}

				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(true);
				loadingDialog.setMessage(msg);

				loadingDialog.setOnCancelListener(new
				// 这是当对话框取消以后回调的函数
				DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				loadingDialog.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideProgressDialog(Activity instance) {
		// The activity argument is not used; failures here and in showProgressDialog are printed
		// and swallowed.
		try {
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BaseFunction baseFunction;
}

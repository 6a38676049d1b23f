package com.zallato.center.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Shows one reusable loading dialog.
 */
public class BaseFunction {

	private ProgressDialog loadingActivity = null;

	public void showProgressDialog(Activity context, String msg) {
		try {
			if (context != null) {

				// 强制获取parent
				while (context.getParent() != null) {
					context = context.getParent();
				}

				// The dialog is built once, so later calls show it on the first Activity's window.
				if (loadingActivity == null) {
					loadingActivity = new ProgressDialog(context);
				}

				loadingActivity.setIndeterminate(true);
				loadingActivity.setCancelable(true);
				loadingActivity.setMessage(msg);

				loadingActivity.setOnCancelListener(new
				// 这是当对话框取消以后回调的函数
				DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				loadingActivity.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The instance argument is not used.
	 */
	public void hideProgressDialog(Activity instance) {
		try {
			if (loadingActivity != null) {
				// cancel triggers the empty cancel listener before dismissing.
				loadingActivity.cancel();
				loadingActivity.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BaseFunction baseFunction;
}

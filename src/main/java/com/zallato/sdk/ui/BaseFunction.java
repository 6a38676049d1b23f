/*
 * Shows and hides one reusable progress dialog and builds the two-button exit-confirmation alert.
 * The progress dialog is created lazily on the first show and reused for every later show, and
 * both hide methods cancel and dismiss that same instance. The progress methods swallow every
 * exception, so a failed show or hide leaves no trace for the caller.
 */
package com.zallato.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class BaseFunction{
	public BaseFunction baseFunction;
	
	/**
	 * Bound to the first activity it was shown on and reused afterwards, even when a later call
	 * passes a different activity.
	 */
	private ProgressDialog loadingDialog = null;		

	public void showProgressDialog(Activity context, String title) {
		try {
			// Walks up to the outermost parent activity so the dialog attaches to the top-level
			// window rather than an embedded child activity.
			while(context != null && context.getParent() != null){
				context = context.getParent();
			}
			if(context != null){
				if(loadingDialog == null){
					loadingDialog = new ProgressDialog(context);
				}
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(true);
				loadingDialog.setMessage(title);
				// The empty listener means back-press cancellation only closes the dialog; nothing
				// else reacts.
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						
					}
				});
				loadingDialog.show();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The activity argument is ignored, so this behaves exactly like the no-argument overload.
	 */
	public void hideProgressDialog(Activity context) {
		try {
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public void hideProgressDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The "play a bit more" positive button gets the cancel listener and the "exit" neutral button
	 * gets the exit listener. A null listener still closes the dialog on click.
	 */
	public void showAlertDialog(Activity context,DialogInterface.OnClickListener cancelOncliClickListener,DialogInterface.OnClickListener neutralOncliClickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("退出确认");
		builder.setMessage("主公，现在还早，要不要再玩一会？");
		builder.setCancelable(true);
		builder.setPositiveButton("好吧，再玩一会", cancelOncliClickListener);
		builder.setNeutralButton("不要，我要退出", neutralOncliClickListener);
		builder.show();
	}
	
	public void showAlertDialog(Activity context,DialogInterface.OnClickListener neutralOncliClickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("退出确认");
		builder.setMessage("主公，现在还早，要不要再玩一会？");
		builder.setCancelable(true);
		// An empty listener, so pressing "keep playing" only closes the dialog through
		// AlertDialog's default button behaviour.
		builder.setPositiveButton("好吧，再玩一会",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNeutralButton("不要，我要退出", neutralOncliClickListener);
		builder.show();
	}
}

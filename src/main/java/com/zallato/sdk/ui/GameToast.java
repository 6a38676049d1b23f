/*
 * Wraps an AlertDialog.Builder that starts with a default cancelable warning title and message.
 * The setters return the same instance so calls can chain, and shows() builds and displays the
 * dialog with the settings made so far.
 */
package com.zallato.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameToast {

	AlertDialog.Builder builder;

	public GameToast(Activity context) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle("警告提示");
		builder.setMessage("服务器地址异常，记得联系技术大大");
		builder.setCancelable(true);
	}

	public GameToast setPositiveButtons(DialogInterface.OnClickListener click) {
		builder.setPositiveButton("我理解了", click);
		return this;
	}

	public GameToast setText(String title, String msg) {
		builder.setTitle(title);
		builder.setMessage(msg);
		return this;
	}

	public GameToast setMsg(String msg) {
		builder.setMessage(msg);
		return this;
	}

	public GameToast shows() {
		builder.show();
		return this;
	}
}

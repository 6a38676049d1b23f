/*
 * Shows a message dialog with up to two buttons that cannot be cancelled by other means. A button
 * with an empty label is hidden, and clicking a visible button dismisses the dialog and then calls
 * that button's optional listener.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallato.center.utils.ResourceUtils;

public class NormalDialog extends BaseDialog {

	private String content;
	private String btnLeft;
	private View.OnClickListener lisLeft;
	private String btnRight;
	private View.OnClickListener lisRight;

	private TextView tv_msg;
	private Button btn_left;
	private Button btn_right;

	public NormalDialog(Context context, String content, String btnLeft, View.OnClickListener lisLeft, String btnRight,
			View.OnClickListener lisRight) {
		super(context);
		// Back and outside taps cannot close the dialog, so only the buttons dismiss it. If both
		// labels are empty, nothing in this class closes it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_normal"));
		this.content = content;
		this.btnLeft = btnLeft;
		this.lisLeft = lisLeft;
		this.btnRight = btnRight;
		this.lisRight = lisRight;
		initView();
	}

	private void initView() {
		tv_msg = (TextView) findViewById(ResourceUtils.getId(mContext, "tv_msg"));
		btn_left = (Button) findViewById(ResourceUtils.getId(mContext, "btn_left"));
		btn_right = (Button) findViewById(ResourceUtils.getId(mContext, "btn_right"));

		// Empty content leaves the layout's own message text in place.
		if (!TextUtils.isEmpty(content)) {
			tv_msg.setText(content);
		}

		if (TextUtils.isEmpty(btnLeft)) {
			btn_left.setVisibility(View.GONE);
		} else {
			btn_left.setText(btnLeft);
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissal happens first, and it happens even when no listener was given.
					dismiss();
					if (lisLeft != null) {
						lisLeft.onClick(v);
					}
				}
			});
		}

		if (TextUtils.isEmpty(btnRight)) {
			btn_right.setVisibility(View.GONE);
		} else {
			btn_right.setText(btnRight);
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (lisRight != null) {
						lisRight.onClick(v);
					}
				}
			});
		}
	}

}

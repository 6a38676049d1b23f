/*
 * Shows an exit-confirmation panel through an inner AlertDialog whose whole window content is
 * replaced by a view tree built in code. The constructor never shows this Dialog itself. Instead
 * it creates and shows the AlertDialog immediately and sizes the panel as a fraction of the screen
 * based on orientation. Callers attach click listeners to the confirm and cancel buttons after
 * construction. dismiss() closes the inner AlertDialog, and setText and setTextColor change the
 * title and message views that createContentViews stored in fields.
 */
package com.zallato.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameExitDialog extends Dialog {

	private TextView mTitle;
	private TextView mMessage;
	private Button btn_sure;
	private Button btn_cancel;
	/**
	 * The window the user actually sees. Every visible change goes through this object or the
	 * views inside it.
	 */
	private AlertDialog mGameExitDialog;
	private Activity context;
	/**
	 * The panel size in pixels, computed once in the constructor and not updated if the
	 * orientation changes later.
	 */
	private int widthpx;
	private int heightpx;

	public GameExitDialog(Activity context) {
		super(context);
		this.context = context;
		int mNum = 0;
		Configuration mConfiguration = context.getResources()
				.getConfiguration();
		// Landscape uses half the width and half the height. Portrait uses 80% of the width and
		// 40% of the height. For example, 1080×1920 portrait gives 864×768, and 1920×1080
		// landscape gives 960×540. The +0.5 rounds to the nearest pixel before the int cast
		// truncates.
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
			mNum = 1;

		if (mNum == 1) {
			this.widthpx = (int) (getScreenWidth_px(this.context) * 0.5 + 0.5d);
			this.heightpx = (int) (getScreenHeight_px(this.context) * 0.5+ 0.5d);
		} else {
			this.widthpx = (int) (getScreenWidth_px(this.context) * 0.8+ 0.5d);
			this.heightpx = (int) (getScreenHeight_px(this.context) * 0.4+ 0.5d);
		}
		mGameExitDialog = new AlertDialog.Builder(context).create();
		mGameExitDialog.show();
		// the dialog must be shown before its window content can be replaced
		Window window = mGameExitDialog.getWindow();
		// Replaces the AlertDialog's entire window layout, so none of its own title or buttons
		// appear.
		window.setContentView(createContentViews(this.context));
	}

	/**
	 * Called from the constructor. It also assigns the title, message and button fields. Calling
	 * it again would point those fields at new views not shown on screen.
	 */
	public View createContentViews(Activity context) {
		// 最外layout
		RelativeLayout layout_view = new RelativeLayout(context);
		RelativeLayout.LayoutParams params_view = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layout_view.setBackgroundColor(Color.parseColor("#00000000"));
		layout_view.setLayoutParams(params_view);
		// 创建内容layout
		RelativeLayout layout_root = new RelativeLayout(context);
		RelativeLayout.LayoutParams params_root = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layout_root.setBackgroundColor(Color.parseColor("#00000000"));
		layout_root.setLayoutParams(params_root);

		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				widthpx, heightpx);
		// These rules centre the panel in both directions.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.setBackgroundColor(Color.parseColor("#FFFAFA"));
		layout.setLayoutParams(params);
		// 创建标题的布局
		RelativeLayout.LayoutParams mTitleparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTitleparams.topMargin = 20;
		mTitleparams.leftMargin = 20;
		mTitle = new TextView(context);
		// Only 489 is referenced, by the divider's BELOW rule. The other ids just need to differ
		// from it.
		mTitle.setId(489);
		mTitle.setText("退出游戏");
		mTitle.setTextSize(21f);
		mTitle.setTextColor(Color.GRAY);
		mTitle.setLayoutParams(mTitleparams);

		// 创建title与头部的分割线
		RelativeLayout.LayoutParams mViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
		mViewParams.topMargin = 20;
		mViewParams.addRule(RelativeLayout.BELOW, 489);
		View mView = new View(context);
		mView.setId(189);
		mView.setBackgroundColor(Color.GRAY);
		mView.setLayoutParams(mViewParams);
		// 中间提示内容
		RelativeLayout.LayoutParams mMessageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mMessageParams.topMargin = 35;
		mMessageParams.bottomMargin = 30;
		// Centred in the whole panel, independent of the title, so a long title can overlap it.
		mMessageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mMessage = new TextView(context);
		mMessage.setId(589);
		mMessage.setText("亲爱的主人，您确定要退出嘛~");
		mMessage.setTextSize(18f);
		mMessage.setTextColor(Color.GRAY);
		mMessage.setLayoutParams(mMessageParams);

		// ---------------------------按钮处布局--------------------------------------
		LinearLayout linearlayout = new LinearLayout(context);
		// Spans the full panel width and sits at the panel's bottom edge.
		RelativeLayout.LayoutParams relatParams = new RelativeLayout.LayoutParams(
				widthpx, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relatParams.topMargin = 10;
		relatParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearlayout.setLayoutParams(relatParams);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		// 创建确定取消按钮
		android.widget.LinearLayout.LayoutParams btnrelatParams = new LinearLayout.LayoutParams(
				widthpx, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnrelatParams.weight = 1;
		btnrelatParams.setMargins(20, 0, 20, 30);
		// 确定
		btn_sure = new Button(context);
		btn_sure.setId(920722);
		btn_sure.setText("确认");
		btn_sure.setTextSize(18f);
		btn_sure.setTextColor(Color.WHITE);
		btn_sure.setGravity(Gravity.CENTER);
		btn_sure.setBackgroundColor(Color.parseColor("#6BABF7"));
		// Only darkens the button while pressed. Returning false lets the click listener still
		// fire.
		btn_sure.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#5E9AE2"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.parseColor("#6BABF7"));
				}

				return false;
			}
		});
		btn_sure.setLayoutParams(btnrelatParams);
		// 取消
		btn_cancel = new Button(context);
		btn_cancel.setId(920723);
		btn_cancel.setText("取消");
		btn_cancel.setTextSize(18f);
		btn_cancel.setTextColor(Color.WHITE);
		btn_cancel.setBackgroundColor(Color.parseColor("#CCCCCC"));
		btn_cancel.setGravity(Gravity.CENTER);
		btn_cancel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#B5B5B5"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.parseColor("#CCCCCC"));
				}
				return false;
			}
		});
		btn_cancel.setLayoutParams(btnrelatParams);
		// 添加确定取消按钮
		linearlayout.addView(btn_sure);
		linearlayout.addView(btn_cancel);
		// 添加所有内容到内容布局
		layout.addView(mTitle);
		layout.addView(mView);
		layout.addView(mMessage);
		layout.addView(linearlayout);
		// 添加
		layout_root.addView(layout);
		layout_view.addView(layout_root);
		return layout_view;
	}

	/**
	 * 确定按钮
	 * 
	 * @param sureOnClickListener
	 */
	public void setPositiveOnClickListener(
			android.view.View.OnClickListener sureOnClickListener) {
		if (mGameExitDialog != null) {
			if (btn_sure != null) {
				btn_sure.setOnClickListener(sureOnClickListener);
			}
		}
	}

	/**
	 * 取消按钮
	 * 
	 * @param cancelOnClickListener
	 */
	public void setNegativeOnClickListener(
			android.view.View.OnClickListener cancelOnClickListener) {
		if (mGameExitDialog != null) {
			if (btn_cancel != null) {
				btn_cancel.setOnClickListener(cancelOnClickListener);
			}
		}
	}

	/**
	 * 隐藏dialog
	 */
	public void dismiss() {
		if (mGameExitDialog != null) {
			mGameExitDialog.dismiss();
		}
	}

	/**
	 * 获取屏幕像素宽
	 * 
	 * @param context
	 * @return
	 */
	public int getScreenWidth_px(Activity context) {
		// Reads the activity's default display metrics afresh on each call.
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 手机屏幕的宽度：px
		return width;
	}

	/**
	 * 获取屏幕像素高
	 * 
	 * @param context
	 * @return
	 */
	public int getScreenHeight_px(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 手机屏幕的高度：px
		return height;
	}

	/**
	 * 设置标题和内容
	 * 
	 * @param title
	 * @param message
	 * @return
	 */

	public Dialog setText(String title, String message) {
		mTitle.setText(title);
		mMessage.setText(message);
		return this;
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param titleColor
	 * @param messageColor
	 * @return
	 */
	public Dialog setTextColor(int titleColor, int messageColor) {
		mTitle.setTextColor(titleColor);
		mMessage.setTextColor(messageColor);
		return this;
	}
}

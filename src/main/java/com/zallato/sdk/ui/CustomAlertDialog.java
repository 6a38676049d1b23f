/*
 * Builds a rounded alert dialog entirely in code, with no XML layout. Builder collects the title,
 * message, button labels and listeners. create() then builds a CustomAlertLayout, adds it to a new
 * borderless dialog and wires each button so a click dismisses the dialog before calling its
 * listener. When one button's label is missing, create() hides that button and widens and centres
 * the other by rewriting its layout params. The layout is a 960-pixel white panel holding the
 * title, the message and two 300×100 buttons side by side beneath them.
 */
package com.zallato.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallato.center.utils.CornerUtils;

public class CustomAlertDialog extends Dialog{

	/**
	 * Removes the title bar and makes the window background transparent so only the rounded panel
	 * shows. setFlags sets FLAG_FULLSCREEN and clears FLAG_ALT_FOCUSABLE_IM, because that bit is
	 * in the mask but not in the flags.
	 */
	public CustomAlertDialog(Context context) {
		super(context);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	/**
	 * Skips the window setup above, and create() never uses this constructor.
	 */
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context mContext;
		private String title;
		private String msg;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		
		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setTitle(int titleId) {
			// getText returns a CharSequence, so the String cast throws ClassCastException for a
			// resource containing styled text.
			this.title = (String) mContext.getText(titleId);
			return this;
		}
		

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMsg(int msgId) {
			msg = (String) mContext.getText(msgId);
			return this;
		}
		

		public Builder setMsg(String msg) {
			this.msg = msg;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) mContext
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) mContext
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A null label hides that button. A null listener means the click only dismisses. With
		 * both labels null, both buttons are hidden and the dialog has no buttons.
		 */
		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
			CustomAlertLayout layout = new CustomAlertLayout(mContext);
			dialog.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));

			layout.setTitle(title);
			layout.setMsg(msg);
			if (positiveButtonText != null) {
				layout.getPositiveBtn().setText(positiveButtonText);
				// Dismisses first, so the listener runs with the dialog already closing and
				// receives DialogInterface.BUTTON_POSITIVE as the which value.
				layout.getPositiveBtn().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				// if no confirm button just set the visibility to GONE
				layout.getPositiveBtn().setVisibility(View.GONE);
				
				// Mutates the params object set in initButtons, so the negative button grows from
				// 300 to 600 pixels and is centred. Its 30-pixel left margin remains.
				RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) layout.getNegativeBtn().getLayoutParams();
				nlp.width = 600;
				// removeRule needs API level 17 or later.
				nlp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				nlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			if (negativeButtonText != null) {
				layout.getNegativeBtn().setText(negativeButtonText);
				layout.getNegativeBtn()
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								if (negativeButtonClickListener != null) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							}
						});
			} else {
				layout.getNegativeBtn().setVisibility(View.GONE);
				
				// Mirror of the case above: the positive button becomes 600 pixels wide and
				// centred in place of right-aligned.
				RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) layout.getPositiveBtn().getLayoutParams();
				plp.width = 600;
				plp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			return dialog;
		}
		
		/**
		 * Built once per create() call. Every view is made in code, and the buttons are exposed so
		 * create() can label, wire or hide them.
		 */
		public class CustomAlertLayout extends RelativeLayout{
			
			/**
			 * These ids must stay distinct among the panel's children because the message and
			 * buttons anchor to them with BELOW rules.
			 */
			public static final int ID_TITLE = 1000,ID_MSG = 1001;
			
			private Context mContext;
			private TextView titleTv,msgTv;
			private Button negativeBtn,positiveBtn;
			private RelativeLayout mLayout;
			
			public CustomAlertLayout(Context context) {
				super(context);
				this.mContext = context;
				initLayout();
				initTitleTv();
				initMsgTv();
				initButtons();
			}
			
			private void initLayout(){
				mLayout = new RelativeLayout(mContext);
				// The panel width is a fixed 960 raw pixels, not dp, so its on-screen size varies
				// with screen density.
				RelativeLayout.LayoutParams lp = new LayoutParams(960,LayoutParams.WRAP_CONTENT);
				mLayout.setLayoutParams(lp);
				mLayout.setBackground(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), 10.0f));
				this.addView(mLayout);
			}
			
			private void initTitleTv(){
				titleTv = new TextView(mContext);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.leftMargin = 30;
				lp.topMargin = 60;
				titleTv.setLayoutParams(lp);
				titleTv.setTextColor(Color.BLACK);
				titleTv.setTextSize(14.0f);
				titleTv.setId(ID_TITLE);
				mLayout.addView(titleTv);
			}
			
			private void initMsgTv(){
				msgTv = new TextView(mContext);
				LayoutParams mlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// Sits under the title with 80-pixel gaps above and below, which separate it from
				// the title and from the buttons.
				mlp.addRule(BELOW,ID_TITLE);
				mlp.addRule(CENTER_HORIZONTAL);
				mlp.leftMargin = 30;
				mlp.topMargin = 80;
				mlp.rightMargin = 30;
				mlp.bottomMargin = 80;
				msgTv.setLayoutParams(mlp);
				msgTv.setTextColor(Color.BLACK);
				msgTv.setTextSize(16.0f);
				msgTv.setId(ID_MSG);
				msgTv.setGravity(Gravity.CENTER);
				mLayout.addView(msgTv);
			}
			
			private void initButtons(){
				negativeBtn = new Button(mContext);
				// Both buttons anchor below the message at opposite edges. create() rewrites these
				// params when the other button is hidden.
				LayoutParams nlp = new LayoutParams(300,100);
				nlp.addRule(BELOW,ID_MSG);
				nlp.addRule(ALIGN_PARENT_LEFT);
				nlp.leftMargin = 30;
				nlp.bottomMargin = 80;
				negativeBtn.setLayoutParams(nlp);
				negativeBtn.setBackground(CornerUtils.btnSelector(10.0f, Color.parseColor("#aaaaaa"), Color.parseColor("#E3E3E3"),-2));
				negativeBtn.setTextColor(Color.WHITE);
				negativeBtn.setTextSize(14.0f);
				mLayout.addView(negativeBtn);
				
				positiveBtn = new Button(mContext);
				LayoutParams plp = new LayoutParams(300,100);
				plp.addRule(BELOW,ID_MSG);
				plp.addRule(ALIGN_PARENT_RIGHT);
				plp.rightMargin = 30;
				plp.bottomMargin = 80;
				positiveBtn.setLayoutParams(plp);
				positiveBtn.setBackground(CornerUtils.btnSelector(10.0f, Color.parseColor("#ffe40019"), Color.parseColor("#E3E3E3"),-2));
				positiveBtn.setTextColor(Color.WHITE);
				positiveBtn.setTextSize(14.0f);
				mLayout.addView(positiveBtn);
			}
			
			/**
			 * A null or empty title hides the view instead of leaving an empty line of text.
			 */
			public void setTitle(String t){
				if(!TextUtils.isEmpty(t)){
					titleTv.setText(t);
				}else{
					titleTv.setVisibility(View.GONE);
				}
			}
			
			public void setMsg(String m){
				if(!TextUtils.isEmpty(m)){
					msgTv.setText(m);
				}else{
					msgTv.setVisibility(View.GONE);
				}
			}
			
			public Button getNegativeBtn(){
				return negativeBtn;
			}
			
			public Button getPositiveBtn(){
				return positiveBtn;
			}
		}
		
	}


}

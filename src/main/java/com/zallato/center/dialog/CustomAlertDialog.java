/*
 * Builds a white, rounded alert dialog entirely in code, with an optional title, an optional
 * message and up to two buttons. Builder stores texts and listeners through chained setters.
 * create then makes a CustomAlertDialog, adds a CustomAlertLayout as its content and fills it,
 * hiding any part whose text is missing. Every button click dismisses the dialog before calling
 * that button's listener, if one was set. When only one button has text, that button drops its
 * side alignment and is centred below the message.
 */
package com.zallato.center.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallato.center.utils.CornerUtils;
import com.zallato.center.utils.Utils;

public class CustomAlertDialog extends Dialog{

    public CustomAlertDialog(Context context) {
        super(context);
        // Only this constructor removes the title bar, sets the window flags and makes the window
        // background transparent; the themed constructor below leaves the window as the theme
        // defines it. create uses this constructor, so only the rounded panel is visible.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFlags(flags, mask) changes only the bits in the mask: FLAG_FULLSCREEN is set, and
        // FLAG_ALT_FOCUSABLE_IM, which is in the mask but not in the flags, is cleared.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each setter returns the builder so calls can be chained, and a later call to the same setter
     * replaces the earlier value. The int overloads load the string resource through the builder's
     * context.
     */
    public static class Builder{
        private String title;
        private String msg;
        private String positiveButtonText;
        private String negativeButtonText;
        private Context mContext;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context){
            mContext  = context;
        }

        public Builder setTitle(int id){
            this.title = (String) mContext.getText(id);
            return this;
        }
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setMsg(int id){
            this.msg = (String) mContext.getText(id);
            return this;
        }

        public Builder setMsg(String msg){
            this.msg = msg;
            return this;
        }

        public Builder setPositiveButton(int id,DialogInterface.OnClickListener listener){
            this.positiveButtonText = (String) mContext.getText(id);
            positiveButtonClickListener  = listener;
            return this;
        }
        public Builder setPositiveButton(String text,DialogInterface.OnClickListener listener){
            this.positiveButtonText = text;
            positiveButtonClickListener  = listener;
            return this;
        }

        public Builder setNegativeButton(int id,DialogInterface.OnClickListener listener){
            this.negativeButtonText = (String) mContext.getText(id);
            negativeButtonClickListener =listener;
            return this;
        }
        public Builder setNegativeButton(String text,DialogInterface.OnClickListener listener){
            this.negativeButtonText = text;
            negativeButtonClickListener =listener;
            return this;
        }
        public CustomAlertDialog create(){
            // Each call makes a new dialog and a new layout, so one builder can create several
            // separate dialogs that share the same texts and listeners.
            final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            CustomAlertLayout mCustomAlertLayout = new CustomAlertLayout(mContext);
            // The layout is added as content rather than set, and it is sized to wrap its own
            // content.
            dialog.addContentView(mCustomAlertLayout,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null or empty title or message hides its TextView (see setTitle and setMsg in
            // CustomAlertLayout).
            mCustomAlertLayout.setTitle(title);
            mCustomAlertLayout.setMsg(msg);

            // Visibility depends on the button text, not the listener: text with a null listener
            // still shows a button that only dismisses the dialog.
            if(positiveButtonText != null){
                mCustomAlertLayout.getPositiveBtn().setText(positiveButtonText);
                mCustomAlertLayout.getPositiveBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs, so the listener
                        // receives an already dismissed dialog together with BUTTON_POSITIVE.
                        dialog.dismiss();
                        if(positiveButtonClickListener != null){
                            positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }else {
                // With no positive text, the positive button is hidden and the negative button
                // moves from the left edge to the horizontal centre. If neither text is set, both
                // branches run and both buttons end up hidden.
                mCustomAlertLayout.getPositiveBtn().setVisibility(View.GONE);
                RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) mCustomAlertLayout.getNegativeBtn().getLayoutParams();
                nlp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if(negativeButtonText != null){
                mCustomAlertLayout.getNegativeBtn().setText(negativeButtonText);
                mCustomAlertLayout.getNegativeBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if(negativeButtonClickListener != null){
                            negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }else {
                // This mirrors the branch above: the positive button loses its right-edge rule and
                // is centred.
                mCustomAlertLayout.getNegativeBtn().setVisibility(View.GONE);
                RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) mCustomAlertLayout.getPositiveBtn().getLayoutParams();
                plp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            return dialog;
        }
        /**
         * Uses two layers: this outer RelativeLayout holds mLayout, a white panel 300 dp wide with
         * corner radius 10, and the title, message and buttons are children of mLayout placed by
         * RelativeLayout rules. initLayout must run first, because the other init methods add
         * their views to mLayout.
         */
        public  class CustomAlertLayout extends RelativeLayout{
            private Context mContext;
            private RelativeLayout mLayout;
            private TextView titleTv;
            private TextView msgTv;
            private Button positiveBtn;
            private Button negativeBtn;
            /**
             * Fixed view ids used by the BELOW rules: the message sits below ID_TITLE and both
             * buttons sit below ID_MSG, so these ids must stay unique within mLayout.
             */
            public static final int ID_TITLE = 1000;
            public static final int ID_MSG = 1001;
            public CustomAlertLayout(Context context) {
                super(context);
                this.mContext  = context;
                initLayout();
                initTitleTv();
                initMsgTv();
                initButtons();
            }

            private void initLayout(){
                mLayout = new RelativeLayout(mContext);
                mLayout.setLayoutParams(new LayoutParams(Utils.dip2px(mContext,300),LayoutParams.WRAP_CONTENT));
                mLayout.setBackground(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"),10));
                this.addView(mLayout);
            }

            private void initTitleTv(){
                titleTv = new TextView(mContext);
                LayoutParams lp  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.leftMargin = Utils.dip2px(mContext,10);
                lp.topMargin = Utils.dip2px(mContext,20);
                titleTv.setLayoutParams(lp);
                titleTv.setTextColor(Color.BLACK);
                titleTv.setTextSize(12);
                titleTv.setId(ID_TITLE);
                mLayout.addView(titleTv);

            }

            private void initMsgTv(){
                msgTv = new TextView(mContext);
                LayoutParams mlp  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mlp.addRule(RelativeLayout.BELOW,ID_TITLE);
                // The message is centred horizontally and its text is centred inside it, with 10
                // dp side margins and 20 dp above and below.
                mlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mlp.leftMargin = Utils.dip2px(mContext,10);
                mlp.topMargin = Utils.dip2px(mContext,20);
                mlp.rightMargin = Utils.dip2px(mContext,10);
                mlp.bottomMargin = Utils.dip2px(mContext,20);
                msgTv.setLayoutParams(mlp);
                msgTv.setTextColor(Color.BLACK);
                msgTv.setTextSize(16);
                msgTv.setId(ID_MSG);
                msgTv.setGravity(Gravity.CENTER);
                mLayout.addView(msgTv);
            }

            private void initButtons(){
                negativeBtn = new Button(mContext);
                // The width is converted from 100 dp, but the height of 100 goes to LayoutParams
                // unconverted, so it is in pixels.
                LayoutParams nlp  = new LayoutParams(Utils.dip2px(mContext,100), 100);
                nlp.addRule(RelativeLayout.BELOW,ID_MSG);
                // The negative button starts at the left edge with a 30 dp margin and the positive
                // button at the right edge; create replaces these side rules with
                // CENTER_HORIZONTAL when the other button is hidden.
                nlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nlp.leftMargin = Utils.dip2px(mContext,30);
                nlp.bottomMargin = Utils.dip2px(mContext,20);
                negativeBtn.setLayoutParams(nlp);
                negativeBtn.setBackground(CornerUtils.btnSelector(50,Color.parseColor("#aaaaaa"),Color.parseColor("#E3E3E3"),ViewGroup.LayoutParams.WRAP_CONTENT));
                negativeBtn.setTextColor(Color.WHITE);
                negativeBtn.setTextSize(12);
                mLayout.addView(negativeBtn);

                positiveBtn = new Button(mContext);
                LayoutParams plp  = new LayoutParams(Utils.dip2px(mContext,100), 100);
                plp.addRule(RelativeLayout.BELOW,ID_MSG);
                plp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                plp.rightMargin = Utils.dip2px(mContext,30);
                plp.bottomMargin = Utils.dip2px(mContext,20);
                positiveBtn.setLayoutParams(plp);
                positiveBtn.setBackground(CornerUtils.btnSelector(50,Color.parseColor("#ffe40019"),Color.parseColor("#E3E3E3"),ViewGroup.LayoutParams.WRAP_CONTENT));
                positiveBtn.setTextColor(Color.WHITE);
                positiveBtn.setTextSize(12);
                mLayout.addView(positiveBtn);
            }

            /**
             * A null or empty title hides the view with GONE, so it takes no space; otherwise the
             * text is shown as given.
             */
            public void setTitle(String t){
                if(!TextUtils.isEmpty(t)){
                    titleTv.setText(t);
                }else {
                    titleTv.setVisibility(View.GONE);
                }
            }
            /**
             * The message follows the same rule: null or empty text hides the view.
             */
            public void  setMsg(String m){
                if(!TextUtils.isEmpty(m)){
                    msgTv.setText(m);
                }else {
                    msgTv.setVisibility(View.GONE);
                }

            }

            /**
             * These getters expose the buttons so create can set their text, listeners and layout
             * rules after construction.
             */
            public Button getNegativeBtn() {
                return negativeBtn;
            }

            public Button getPositiveBtn() {
                return positiveBtn;
            }
        }

    }

}

/*
 * Shows a draggable overlay button in its own system window, snaps it to the nearer screen edge on
 * release, collapses it to an edge image after a period without touches, and opens a menu built
 * from cached JSON configuration. Touch events in onTouch move the window by rewriting the shared
 * mWmParams and calling updateViewLayout, and on release they call refreshFloatMenu and restart
 * timerForHide. The Timer thread only posts messages, and FloatHandler applies the collapse and
 * red-point changes on the handler's thread. show() must add the window before any layout update
 * can take effect, and showFloat() must build the menu before refreshFloatMenu can pad its end
 * items.
 */
package com.zallato.center.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallato.center.H5WebViewActivity;
import com.zallato.center.ZallaToSDK;
import com.zallato.center.dialog.CustomAlertDialog;
import com.zallato.center.http.HttpListener;
import com.zallato.center.task.HttpTask;
import com.zallato.center.utils.AppCacheUtils;
import com.zallato.center.utils.NoticeDao;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only child is the root inflated by createView, and the view also serves as touch listener
 * for the logo frame inside that root.
 */
public class ConfigurableFloatView extends FrameLayout implements View.OnTouchListener {

    private static boolean added;

    private Context mContext;

    private ImageView mIvFloatLogo;

    /**
     * Red point beside the collapsed image when docked left; FloatHandler shows it only while
     * subMenuRedPointCount is above zero.
     */
    private ImageView leftRedPoint;

    /**
     * Mirror of leftRedPoint, used when the button is docked on the right edge.
     */
    private ImageView rightRedPoint;

    /**
     * Loader image that spins on the first successful show() and is cleared 1.5 s later by a
     * HANDLER_TYPE_CANCEL_ANIM message.
     */
    private ImageView mIvFloatLoader;

    private NoticeDao mNoticeDao;

    private int mScreenHeight;

    private int mScreenWidth;

    /**
     * Set on each release by the half-screen test; it picks the collapsed image, the side of the
     * red point and the menu margins.
     */
    private boolean mIsRight;

    /**
     * Finger offset inside the touched view at ACTION_DOWN; it is subtracted from raw coordinates
     * during a move so the button does not jump under the finger.
     */
    private float mTouchStartX;

    private float mTouchStartY;

    private WindowManager mWindowManager;

    /**
     * Shared window params; with gravity LEFT|TOP, x and y are the window's top-left corner in
     * screen pixels.
     */
    private WindowManager.LayoutParams mWmParams;

    /**
     * One Timer thread runs the hide and animation-cancel tasks, so those tasks only post messages
     * and never touch views themselves.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * Set once a move passes the 3 px threshold; the click listener reads it so that a drag is not
     * also treated as a tap.
     */
    private boolean mDraging;

    /**
     * Raised by timerForHide and cleared by FloatHandler, so the collapse runs once per timer
     * start even though the hide task repeats every 3 s.
     */
    private boolean mCanHide;

    private final int HANDLER_TYPE_HIDE_LOGO = 100;

    private final int HANDLER_TYPE_CANCEL_ANIM = 101;

    /**
     * Stays true until the first show() that adds the window, so later show() calls do not add the
     * view to the window manager again.
     */
    private boolean mShowLoader = true;

    private int mStatus = 0;

    private FrameLayout mFlFloatLogo = null;

    private LinearLayout mLlFloatMenu = null;

    private FloatItemView mFirstItem = null;

    private FloatItemView mLastItem = null;

    /**
     * Number of menu items with a visible red point; showFloat and showPoint set it, item taps
     * lower it, and FloatHandler checks it to decide on the collapsed red point.
     */
    private int subMenuRedPointCount;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this view,
     * so messages from the Timer thread run there.
     */
    final Handler mTimerHandler = new FloatHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the view alive;
     * messages that arrive after collection are dropped.
     */
    static class FloatHandler extends Handler {

        private final WeakReference<ConfigurableFloatView> mFloat;

        FloatHandler(ConfigurableFloatView floatView) {
            this.mFloat = new WeakReference<>(floatView);
        }

        @Override
        public void handleMessage(Message msg) {

            ConfigurableFloatView mFloatView = mFloat.get();
            if (mFloatView != null) {
                // Red points are refreshed on every HIDE_LOGO message, including the repeats every
                // 3 s, so a count change made by a tap shows up on the next tick.
                if (msg.what == mFloatView.HANDLER_TYPE_HIDE_LOGO) {
                    if (mFloatView.mIsRight) {
                        mFloatView.leftRedPoint.setVisibility(View.GONE);
                        if (mFloatView.subMenuRedPointCount > 0) {
                            mFloatView.rightRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            mFloatView.rightRedPoint.setVisibility(View.GONE);
                        }
                    } else {
                        mFloatView.rightRedPoint.setVisibility(View.GONE);
                        if (mFloatView.subMenuRedPointCount > 0) {
                            mFloatView.leftRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            mFloatView.leftRedPoint.setVisibility(View.GONE);
                        }
                    }

                    // Only the first message after timerForHide swaps in the edge image and closes
                    // the menu; later ticks skip this block.
                    if (mFloatView.mCanHide) {
                        mFloatView.mCanHide = false;

                        if (mFloatView.mIsRight) {
                            mFloatView.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mFloatView.mContext, "pj_image_float_right"));
                        } else {
                            mFloatView.mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mFloatView.mContext, "pj_image_float_left"));
                        }
                        // Pushes the current params so the window picks up the size change from
                        // the smaller edge image.
                        mFloatView.mWindowManager.updateViewLayout(mFloatView, mFloatView.mWmParams);

                        // Margins are aligned to the docked side before the menu is hidden, so the
                        // next open already matches that side.
                        mFloatView.refreshFloatMenu(mFloatView.mIsRight);
                        mFloatView.mLlFloatMenu.setVisibility(View.GONE);
                    }
                } else if (msg.what == mFloatView.HANDLER_TYPE_CANCEL_ANIM) {
                    ZallaToLogger.d("----》handleMessage 悬浮框退出动画");
                    // Runs 1.5 s after the first show; clearing mShowLoader here as well keeps the
                    // loader from being shown again.
                    mFloatView.mIvFloatLoader.clearAnimation();
                    mFloatView.mIvFloatLoader.setVisibility(View.GONE);
                    mFloatView.mShowLoader = false;
                }
                super.handleMessage(msg);
            }
        }
    }

    public ConfigurableFloatView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The window type depends on the API level: O and later use TYPE_APPLICATION_OVERLAY, N and
     * N_MR1 use TYPE_PHONE, KITKAT through M use TYPE_TOAST, and older levels use TYPE_PHONE.
     */
    private void init(Context context) {
        mContext = context;
        mNoticeDao = new NoticeDao(context);
        // The window manager comes from the SDK's context, not from the constructor's context, so
        // addView and updateViewLayout go through that context's window manager.
        mWindowManager = ZallaToSDK.getContext().getWindowManager();
        // 得到屏幕宽高
        Point screenSize = Utils.getScreenSize(context);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = screenSize.x;
        mScreenHeight = screenSize.y;
        mWmParams = new WindowManager.LayoutParams();
        // 按系统版本设置窗口类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    ZallaToLogger.d("当前api版本为7.1以上");
                    mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                ZallaToLogger.d("当前api版本为4.4到6.1.1");
                mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            ZallaToLogger.d("当前api版本为4.4之下");
            mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the app window underneath while the button
        // still receives touches.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置初始位置
        mWmParams.x = 0;
        // Starts against the left edge at half the screen height; on a 1920 px tall screen y is
        // 960.
        mWmParams.y = mScreenHeight / 2;
        // 设置悬浮窗大小.
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置View
        addView(createView(context));
        /*
          创建定时器
         */
        mTimer = new Timer();
        // Starts hidden, so the first show() call passes its getVisibility() check.
        setVisibility(GONE);
    }

    /**
     * 屏幕方向改变的是，更新WindowManager
     *
     * @param newConfig
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Sizes are re-read from the display metrics; a right-docked button gets x equal to the
        // new width, while a left-docked one keeps its old x and y.
        super.onConfigurationChanged(newConfig);

        final DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        int oldX = mWmParams.x;
        int oldY = mWmParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = oldY;
                } else {
                    mWmParams.x = oldX;
                    mWmParams.y = oldY;
                }
                break;
        }
        // Needs the view to be attached to the window manager, which happens only after a
        // successful show().
        mWindowManager.updateViewLayout(this, mWmParams);
    }


    /**
     * 创建View
     */
    private View createView(Context context) {
        // Resource ids are looked up by name at runtime through ResourceUtils, not through a
        // generated R class.
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootFloatView = inflater.inflate(ResourceUtils.getLayoutId(context, "pj_widget_float_view_new"), null);

        mFlFloatLogo = rootFloatView.findViewById(ResourceUtils.getId(context, "pj_float_view"));

        leftRedPoint = rootFloatView.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint"));
        rightRedPoint = rootFloatView.findViewById(ResourceUtils.getId(context, "pj_iv_redpoint1"));

        mIvFloatLogo = rootFloatView.findViewById(ResourceUtils.getId(context, "pj_float_view_icon_imageView"));
        mIvFloatLoader = rootFloatView.findViewById(ResourceUtils.getId(context, "pj_float_view_icon_notify"));

        // 获取悬浮菜单
        mLlFloatMenu = rootFloatView.findViewById(ResourceUtils.getId(context, "ll_menu"));

        // 给悬浮框设置点击滑动功能
        mFlFloatLogo.setOnTouchListener(this);

        // Each tap toggles the menu, unless the gesture that ended in this click was a drag.
        mFlFloatLogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ZallaToLogger.d("点击了悬浮窗");

                if (!mDraging) {
                    if (mLlFloatMenu.getVisibility() == View.VISIBLE) {
                        mLlFloatMenu.setVisibility(View.GONE);
                    } else {
                        mLlFloatMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // 计算 layout
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ZallaToLogger.d("onClick widthMeasureSpec : " + widthMeasureSpec);
        ZallaToLogger.d("onClick heightMeasureSpec : " + heightMeasureSpec);
        // Measured with UNSPECIFIED specs so the root has a measured size before it is attached to
        // a window.
        rootFloatView.measure(widthMeasureSpec, heightMeasureSpec);

        return rootFloatView;
    }

    /**
     * 按列表更新各菜单项的红点，并记录显示红点的数量
     *
     * @param shows 各菜单项是否显示红点
     */
    public void showPoint(List<Boolean> shows) {

        // Only the first min(child count, list size) items are updated; with 3 items and [true,
        // false, true, true] the last entry is ignored and the count becomes 2.
        int menuRed = 0;

        int count = mLlFloatMenu.getChildCount();
        int size = shows.size();
        for (int x = 0; x < count; x++) {
            if (x < size) {
                // The cast relies on showFloat adding nothing but FloatItemView children to the
                // menu.
                FloatItemView view = (FloatItemView) mLlFloatMenu.getChildAt(x);
                view.showRedpoint(shows.get(x));
                if (shows.get(x)) {
                    menuRed++;
                }
            }
        }

        // Replaces the previous count, so it overrides any drops made by taps since showFloat ran.
        subMenuRedPointCount = menuRed;
    }

    private void showGiftDialog() {
        ZallaToSDK.showGiftDialog();
    }


    /**
     * Static, so it can be called without a view instance; the context must be able to host a
     * dialog and a Toast when the callbacks run.
     */
    public static void showKeFuDialog(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        ZallaToLogger.d("doCustomerService()");
        HttpTask ht = new HttpTask("https://uc.game-center.example/sdk/customer.do", params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                ZallaToLogger.d("doCustomerService()_onSuccess_json : " + json.toString());
                ZallaToLogger.d("doCustomerService()_onSuccess_msg : " + msg);
                try {
                    JSONObject data = json.getJSONObject("data");
                    // getString throws JSONException when a key is missing, and the catch below
                    // then only logs, so no dialog appears.
                    String qq = data.getString("qq");
                    String tel = data.getString("tel");

                    // Each part is added only when non-empty, and the dialog is skipped when both
                    // are empty; with only tel set, the text starts with the newline before
                    // "TEL:".
                    String msgText = "";
                    if (!TextUtils.isEmpty(qq)) {
                        msgText += "QQ : " + qq;
                    }
                    if (!TextUtils.isEmpty(tel)) {
                        msgText += "\nTEL: " + tel;
                    }
                    if (!TextUtils.isEmpty(msgText)) {
                        new CustomAlertDialog.Builder(context).setTitle("客服热线：")
                                .setMsg(msgText).setPositiveButton("好的", null).create().show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ZallaToLogger.e("doCustomerService()_onFailure_e : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                ZallaToLogger.e("doCustomerService()_onFailure_code : " + code);
                ZallaToLogger.e("doCustomerService()_onFailure_errorMsg : " + errorMsg);
                // Failures from the server and exceptions get a Toast each, which differ by a
                // trailing exclamation mark so they can be told apart.
                Toast.makeText(context, "客服热线功能开小差，请稍后再试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                ZallaToLogger.e("doCustomerService()_onExcetion_errorMsg : " + errorMsg);
                Toast.makeText(context, "客服热线功能开小差，请稍后再试！！", Toast.LENGTH_SHORT).show();
            }
        });
        ht.execute();
    }


    /**
     * 手指移动
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch cancels the pending hide task; the timer restarts only on ACTION_UP or
        // ACTION_CANCEL.
        removeTimerTask();
        // 获取相对屏幕的坐标，即以屏幕左上角为原点。
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // getAction() is not masked, so pointer-down and pointer-up events from extra fingers
        // match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ZallaToLogger.d("ACTION_DOWN");
                // View-local coordinates, which serve as the offset that the move case subtracts.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
                leftRedPoint.setVisibility(GONE);
                rightRedPoint.setVisibility(GONE);
                mWmParams.alpha = 1.0f;
                mStatus = 1;
                // Restores the full logo at full alpha right away, so a collapsed button grows
                // back as soon as it is touched.
                mWindowManager.updateViewLayout(this, mWmParams);
                mDraging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ZallaToLogger.d("ACTION_UP + ACTION_CANCEL");
                // 按所在半屏贴边
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }
                mStatus = 1;

                mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
                leftRedPoint.setVisibility(GONE);
                rightRedPoint.setVisibility(GONE);

                // Margins follow the new side before the hide timer restarts.
                refreshFloatMenu(mIsRight);

                timerForHide();

                mWindowManager.updateViewLayout(this, mWmParams);

                mTouchStartY = 0;
                mTouchStartX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 更新浮动窗口位置参数
                float moveX = event.getX();
                float moveY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - moveX) > 3 || Math.abs(mTouchStartY - moveY) > 3) {
                    mDraging = true;
                    // With a down offset of (20, 30) and raw point (500, 800), the window moves to
                    // x = 480, y = 770.
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    // 更新悬浮球控件位置
                    mWindowManager.updateViewLayout(this, mWmParams);
                    // Dragging closes the menu, so it is never left open away from the button.
                    mLlFloatMenu.setVisibility(View.GONE);
                }
                break;
        }
        // Returning false lets the frame's click listener still receive the tap; mDraging is what
        // filters out drags.
        return false;
    }

    /**
     * Cancels only the current hide task; the Timer itself stays usable for new tasks.
     */
    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Exceptions from removeView, such as when the view was never added, are only printed.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The HIDE_LOGO message collapses the button only if a timer start left mCanHide set;
     * cancelling the task afterwards stops the repeating ticks.
     */
    public void hide() {
        setVisibility(GONE);
        showRedPoint();
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(message);
        mStatus = 0;
        removeTimerTask();
    }

    public void showRedPoint() {
    }


    /**
     * Does nothing when already visible. The window is added only while mShowLoader is still true,
     * and on O and later only with overlay permission.
     */
    public void show() {

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            // 刷新红点
            showRedPoint();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mShowLoader && Settings.canDrawOverlays(ZallaToSDK.getContext())) {
                    mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
                    leftRedPoint.setVisibility(GONE);
                    rightRedPoint.setVisibility(GONE);
                    mStatus = 1;
                    mWmParams.alpha = 1.0f;
                    // The add is followed by an update so the window takes the current mWmParams,
                    // and the hide timer starts right away.
                    mWindowManager.addView(this, mWmParams);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    timerForHide();
                    mShowLoader = false;
                    // 播放加载动画，1.5秒后取消
                    final Animation rotaAnimation = AnimationUtils.loadAnimation(mContext, ResourceUtils.getAnimId(mContext, "pj_loading_anim"));
                    rotaAnimation.setInterpolator(new LinearInterpolator());
                    mIvFloatLoader.startAnimation(rotaAnimation);
                    // One-shot task that moves the animation cancel onto the handler's thread 1.5
                    // s after the window appears.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTimerHandler.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
                        }
                    }, 1500);
                }
                if (Settings.canDrawOverlays(ZallaToSDK.getContext())) {
                    mWindowManager.updateViewLayout(this, mWmParams);
                }
            } else {
                // Below O there is no permission check, so the first call adds the window
                // directly.
                if (mShowLoader) {
                    mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_image_float_logo"));
                    leftRedPoint.setVisibility(GONE);
                    rightRedPoint.setVisibility(GONE);
                    mStatus = 1;
                    mWmParams.alpha = 1.0f;
                    mWindowManager.addView(this, mWmParams);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    timerForHide();
                    mShowLoader = false;
                    // 播放加载动画，1.5秒后取消
                    final Animation rotaAnimation = AnimationUtils.loadAnimation(mContext, ResourceUtils.getAnimId(mContext, "pj_loading_anim"));
                    rotaAnimation.setInterpolator(new LinearInterpolator());
                    mIvFloatLoader.startAnimation(rotaAnimation);
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTimerHandler.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
                        }
                    }, 1500);
                }
            }
        }

    }

    /**
     * Rebuilds the menu from the cached "configuration" JSON, where data.menu maps keys to item
     * JSON. Item order follows the key iteration of that object; an empty cache leaves the current
     * menu unchanged.
     */
    public void showFloat() {
        // ll_menu 动态添加view
        String configuration = AppCacheUtils.get(mContext).getString("configuration");
        if (TextUtils.isEmpty(configuration)) {
            return;
        }
        ZallaToLogger.d("" + configuration);
        try {
            JSONObject j = new JSONObject(configuration);
            JSONObject data = j.optJSONObject("data");

            data.optInt("menuSize");
            // Read into a local only; the main red point is driven by subMenuRedPointCount.
            boolean mainRed = data.optInt("mainRed") == 1;
            JSONObject menu = data.optJSONObject("menu");

            Iterator<String> iterator = menu.keys();
            String key;
            String value;
            int i = 0;
            // The count is reset and old items removed first, so calling this again rebuilds
            // instead of adding duplicates.
            subMenuRedPointCount = 0;
            mLlFloatMenu.removeAllViews();
            while (iterator.hasNext()) {
                key = iterator.next();
                value = menu.optString(key);
                // Each menu value is taken as text and parsed again as its own JSON object.
                JSONObject object = new JSONObject(value);
                final String menuUrl = object.optString("menuUrl");
                String menuName = object.optString("menuName");
                String image = object.optString("image");
                final String menuID = object.optString("menuID");
                final boolean isRed = object.optInt("isRed") == 1;
                if (isRed) {
                    subMenuRedPointCount++;
                }
                final String title = object.optString("title");
                final String name = object.optString("name");
                ZallaToLogger.d(menuName + "menuName");
                ZallaToLogger.d(image + "image");
                ZallaToLogger.d(menuID + "menuID");
                ZallaToLogger.d(isRed + "isRed");

                // 动态子view
                final FloatItemView itemView = new FloatItemView(getContext(), name, menuID, isRed);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on items are ignored while the menu is hidden, so an item that is
                        // not on screen cannot fire.
                        if (mLlFloatMenu.getVisibility() == View.VISIBLE) {
                            // 统计
                            ZallaToSDK.postTongJi(menuID);

                            // Counted once: a second tap finds the red point already hidden.
                            if (isRed && itemView.redpoint.getVisibility() == View.VISIBLE) {
                                itemView.showRedpoint(false);
                                subMenuRedPointCount--;
                            }

                            // Posts HIDE_LOGO right away, which collapses the button and closes
                            // the menu if the hide timer had been started.
                            Message message = mTimerHandler.obtainMessage();
                            message.what = HANDLER_TYPE_HIDE_LOGO;
                            mTimerHandler.sendMessage(message);

                            // Routing uses substring tests in this order, so a name containing
                            // both "account" and "gift" opens the account page; names matching
                            // none only send the statistic and collapse.
                            if (name.contains("account")) {
                                Intent intent = new Intent(mContext, H5WebViewActivity.class);
                                intent.putExtra("url", menuUrl);
                                intent.putExtra("params", "?");
                                intent.putExtra("url_type", 5);
                                intent.putExtra("title", title);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } else if (name.contains("gift")) {
                                showGiftDialog();
                            } else if (name.contains("customer")) {
                                // An empty menuUrl falls back to the server-fetched contact
                                // dialog; otherwise a web page opens with url_type 8 instead of
                                // the account page's 5.
                                if (TextUtils.isEmpty(menuUrl)) {
                                    showKeFuDialog(mContext);
                                } else {
                                    Intent intent = new Intent(mContext, H5WebViewActivity.class);
                                    intent.putExtra("url", menuUrl);
                                    intent.putExtra("params", "?");
                                    intent.putExtra("url_type", 8);
                                    intent.putExtra("title", title);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }
                });
                mLlFloatMenu.addView(itemView);
                // The first and last items are kept so refreshFloatMenu can set margins on the two
                // ends of the row.
                if (i == 0) {
                    mFirstItem = itemView;
                }
                mLastItem = itemView;
                i++;
            }
        } catch (JSONException e) {
            // A JSONException stops the loop; items added before it stay, and the red-point count
            // covers only those items.
            ZallaToLogger.d("JSONException" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The menu ends are padded only once showFloat has built at least one item. Both branches set
     * the same two margins, so switching sides overwrites the previous layout.
     */
    private void refreshFloatMenu(boolean isRight) {
        // On the right, the first item gets 14 dp on its left and the last gets 52 dp on its
        // right; the left side mirrors this. At density 3 that is 42 px and 156 px, with the int
        // cast truncating any fraction.
        if (isRight) { // 靠右
            ZallaToLogger.d("------>刷新float 当前在右边");

            // 悬浮球居右
            FrameLayout.LayoutParams paramsFloatImage = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
            // The logo's margins are cleared and it is pinned to the docked side inside the frame.
            paramsFloatImage.setMargins(0, 0, 0, 0);
            paramsFloatImage.gravity = Gravity.RIGHT;
            mIvFloatLogo.setLayoutParams(paramsFloatImage);

            FrameLayout.LayoutParams paramsFlFloat = (FrameLayout.LayoutParams) mFlFloatLogo.getLayoutParams();
            paramsFlFloat.gravity = Gravity.RIGHT;
            mFlFloatLogo.setLayoutParams(paramsFlFloat);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics());
            int padding52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, mContext.getResources().getDisplayMetrics());

            ZallaToLogger.d("------>float 当前在右边 padding : " + padding);
            ZallaToLogger.d("------>float 当前在右边 padding52 : " + padding52);

            // Without a menu built from the configuration there are no items to pad.
            if (mFirstItem == null) {
                return;
            }
            LinearLayout.LayoutParams paramsFirstItem = (LinearLayout.LayoutParams) mFirstItem.getLayoutParams();
            paramsFirstItem.leftMargin = padding;
            mFirstItem.setLayoutParams(paramsFirstItem);

            LinearLayout.LayoutParams paramsLastItem = (LinearLayout.LayoutParams) mLastItem.getLayoutParams();
            paramsLastItem.rightMargin = padding52;
            mLastItem.setLayoutParams(paramsLastItem);

        } else { // 靠左
            ZallaToLogger.d("------>刷新float 当前在左边");
            // 悬浮球居左
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.gravity = Gravity.LEFT;
            mIvFloatLogo.setLayoutParams(params);

            FrameLayout.LayoutParams paramsFlFloat = (FrameLayout.LayoutParams) mFlFloatLogo.getLayoutParams();
            paramsFlFloat.gravity = Gravity.LEFT;
            mFlFloatLogo.setLayoutParams(paramsFlFloat);

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics());
            int padding52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, mContext.getResources().getDisplayMetrics());

            ZallaToLogger.d("------>float 当前在左边 padding : " + padding);
            ZallaToLogger.d("------>float 当前在左边 padding52 : " + padding52);

            if (mFirstItem == null) {
                return;
            }
            LinearLayout.LayoutParams paramsFirstItem = (LinearLayout.LayoutParams) mFirstItem.getLayoutParams();
            paramsFirstItem.leftMargin = padding52;
            mFirstItem.setLayoutParams(paramsFirstItem);

            LinearLayout.LayoutParams paramsLastItem = (LinearLayout.LayoutParams) mLastItem.getLayoutParams();
            paramsLastItem.rightMargin = padding;
            mLastItem.setLayoutParams(paramsLastItem);
        }
    }

    /**
     * 开启计时器隐藏悬浮组件
     */
    private void timerForHide() {

        // A cancelled TimerTask cannot be scheduled again, so a new task object is created on
        // every restart.
        mCanHide = true;

        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {

            }
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(message);
            }
        };
        if (mCanHide) {
            // First tick after 6 s, then every 3 s until a touch, hide() or destroy() cancels it;
            // only the first tick collapses, and the later ones only refresh red points.
            mTimer.schedule(mTimerTask, 1000 * 6, 1000 * 3);
            mStatus = 0;
        }
    }


    /**
     * 移除悬浮窗并销毁定时器
     */
    public void destroy() {

        // hide() is called first so the hide task is cancelled before the window is removed.
        hide();
        removeFloatView();
        removeTimerTask();
        // Cancelling the Timer ends its thread and drops any one-shot animation task still
        // pending.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        try {
            // When called on the handler's thread, this drops the HIDE_LOGO message that hide()
            // just queued and any pending animation cancel, so neither reaches the removed view.
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
            mTimerHandler.removeMessages(HANDLER_TYPE_CANCEL_ANIM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

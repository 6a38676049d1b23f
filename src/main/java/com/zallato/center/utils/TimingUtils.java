/*
 * Runs one shared countdown counted in whole minutes and reports each tick and the end to a single
 * listener set through setListener.
 */
package com.zallato.center.utils;

import android.os.CountDownTimer;

public class TimingUtils {

	public interface timeListener {
		public void onFinish();

		public void onTick();
	}

	// 倒计时

	private static TimingUtils instance = new TimingUtils();

	private TimingUtils() {
	};

	public static TimingUtils getInstance() {
		return instance;
	}

	private CountDownTimer timer = null;;
	private timeListener listener;

	/**
	 * 启动倒计时，时长单位为分钟，每分钟回调一次
	 */
	public void startTimer(long minutes) {

		// While a timer runs, another start call is ignored and its length is dropped.
		// startTimer(5) gives 300000 ms with a 60000 ms interval.
		if (this.timer == null) {
			this.timer = new CountDownTimer(minutes * 60 * 1000, 60 * 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (listener != null) {
						listener.onTick();
					}
				}

				@Override
				public void onFinish() {
					// Cleared before the callback, so the listener can start a new countdown from
					// onFinish.
					timer = null;
					if (listener != null) {
						listener.onFinish();
					}
				}
			};
			this.timer.start();
		}

	}

	/**
	 * 关闭倒计时功能
	 */
	public void onCancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			// The listener is dropped only when a timer was running.
			listener = null;
		}
	}

	/***
	 * 设置倒计时时间的监听器
	 * 
	 * @param listener
	 */
	public void setListener(timeListener listener) {
		this.listener = listener;
	}

}

/*
 * Tracks play sessions through string values kept in SpresInfoSupport under fixed keys: a start
 * time, an end time, a running tick count and a user ID, each read back as "NULL" when absent.
 * openByTime saves the start time and starts a repeating task that bumps and saves the count every
 * setting_time ms (1000). goEnds saves the end time and stops the task. selectDataByLastEnd then
 * reports either the saved count or the start-to-end span to ReQueenApi, depending on the state
 * code.
 */
package com.zallato.sdk.utils.record;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.utils.TimeCalcUtils;
import com.zallato.sdk.verify.ReQueenApi;

import java.util.Timer;
import java.util.TimerTask;

public class RecordGameTime
{
	// 时间存储
	private final static String SUBHOOK_TIME = "ff03n5nf2o4p2f23";
	// 游戏状态，默认进入。
	public static final int RECORD_STATE_ENTER = 1;
	// 游戏进
	public static final int RECORD_STATE_GAMEIN = 2;
	// 游戏退出
	public static final int RECORD_STATE_EXIT = 3;
	// 用户ID
	private final static String SUBHOOK_ID = "nf348idnvi32f41e";
	private final static String SUBHOOK_START = "ddb3723f07c24ecf";
	// 结束时间
	private final static String SUBHOOK_END = "d0dc9cedfbee96f4";

	/**
	 * Each of the four remove methods deletes one saved key, so its getter returns "NULL" again.
	 */
	public static void removeSaveTimeByNow()
	{
		SpresInfoSupport.getSingleton().remove(RecordGameTime.SUBHOOK_START);
	}

	public static void removeSaveTimeByEnd()
	{
		SpresInfoSupport.getSingleton().remove(RecordGameTime.SUBHOOK_END);
	}

	public static void removeSaveTimeByCount()
	{
		SpresInfoSupport.getSingleton().remove(RecordGameTime.SUBHOOK_TIME);
	}

	public static void removeSaveTimeByID()
	{
		SpresInfoSupport.getSingleton().remove(RecordGameTime.SUBHOOK_ID);
	}

	/**
	 * 保存键值
	 *
	 * @param keys
	 * @param values
	 * @return
	 */
	public static boolean applySaveTimeByKeyValues(String keys, String values)
	{
		// True only if the commit succeeded; also false when SpresInfoSupport has no editor.
		return SpresInfoSupport.getSingleton().saveI(keys, values);
	}

	/**
	 * 保存用户ID
	 *
	 * @return
	 */
	public static boolean applySaveTimeByUserID(String id)
	{
		return SpresInfoSupport.getSingleton().saveI(RecordGameTime.SUBHOOK_ID, id + "");
	}

	/**
	 * 计数
	 * @param id
	 * @return
	 */
	public static boolean applySaveTimeByCount(int id)
	{
		return SpresInfoSupport.getSingleton().saveI(RecordGameTime.SUBHOOK_TIME, id + "");
	}

	/**
	 * 保存游戏开始时间
	 *
	 * @return
	 */
	public static boolean applySaveTimeByNow()
	{
		return SpresInfoSupport.getSingleton().saveI(RecordGameTime.SUBHOOK_START, TimeCalcUtils.getInstall().getNowTime() + "");
	}

	/**
	 * 保存游戏结束时间
	 */
	public static void applySaveTimeByEnd()
	{
		SpresInfoSupport.getSingleton().saveI(RecordGameTime.SUBHOOK_END, TimeCalcUtils.getInstall().getNowTime() + "");
	}

	public static Object getSaveTimeByNow()
	{
		return SpresInfoSupport.getSingleton().getI(RecordGameTime.SUBHOOK_START, "NULL");
	}

	public static Object getSaveTimeByEnd()
	{
		return SpresInfoSupport.getSingleton().getI(RecordGameTime.SUBHOOK_END, "NULL");
	}

	public static Object getSaveTimeByCount()
	{
		return SpresInfoSupport.getSingleton().getI(RecordGameTime.SUBHOOK_TIME, "NULL");
	}

	public static Object getSaveTimeByID()
	{
		return SpresInfoSupport.getSingleton().getI(RecordGameTime.SUBHOOK_ID, "NULL");
	}

	/**
	 * 开始与结束时间的差值
	 *
	 * @param start
	 * @param end
	 * @return
	 */
	public static String getDiffTimeForEnd(String start, String end)
	{
		return TimeCalcUtils.getInstall().getTimeDifference(start, end);
	}

	private final static String FALG_NULL = "NULL";

	/**
	 * 上次游戏开始与退出时间的差值
	 *
	 * @return 任一时间未保存时返回1
	 */
	public static int getDiffTimeForEnd()
	{
		// Returns 1 when either time is missing. Otherwise the span string from TimeCalcUtils must
		// parse as an int, or NumberFormatException escapes to the caller.
		SSFuseLogger.getInstance().i("A-->>>>" + getSaveTimeByNow() + " " + getSaveTimeByEnd());
		if (FALG_NULL.equals(String.valueOf(getSaveTimeByNow())) || FALG_NULL.equals(String.valueOf(getSaveTimeByEnd())))
		{
			return 1;
		}
		return Integer.valueOf(TimeCalcUtils.getInstall().getTimeDifference(String.valueOf(getSaveTimeByNow()), String.valueOf(getSaveTimeByEnd()))).intValue();
	}

	/**
	 * 计数为空时取上次游戏时长，否则为0
	 *
	 * @return
	 */
	public static int getDiffTimeForQJ()
	{
		return FALG_NULL.equals(getSaveTimeByCount()) ? getDiffTimeForEnd() : 0;
	}

	/**
	 * 开启计时系统
	 */
	public static void openByTime()
	{
		// isLogined is set before the task starts so its first run saves. count is never reset, so
		// saved ticks keep rising across sessions: 2, 3, 4 after the first open, then continuing
		// from there after a reopen.
		SSFuseLogger.getInstance().d("----------openByTime---------");
		isLogined = true;
		// Each start schedules a new task (a TimerTask is scheduled once). The first save comes
		// after 1 s, then every setting_time ms.
		timer_saveTask.cancel();
		timer_saveTask = new SaveTask();
		timer.scheduleAtFixedRate(timer_saveTask, 1000, setting_time);
		applySaveTimeByNow();
	}

	/**
	 * Shared between the main thread and the Timer thread; the task saves only while this is true.
	 */
	private static boolean isLogined = false;
	private static int setting_time = 1000;
	private static int count = 1;
	/**
	 * One Timer thread serves every session; only the task is replaced.
	 */
	private static Timer timer = new Timer();
	private static TimerTask timer_saveTask = new SaveTask();

	private static class SaveTask extends TimerTask
	{
		@Override
		public void run()
		{
			if (isLogined)
			{
				SSFuseLogger.getInstance().w("-----------start-------------" + setting_time);
				count = 1 + count;
				applySaveTimeByCount(count);
			}
		}
	}

	/**
	 * 结束计时系统
	 */
	public static void goEnds()
	{
		// Saving the end time marks the session as closed, which the enter case of
		// selectDataByLastEnd checks for.
		applySaveTimeByEnd();
		isLogined = false;
		timer_saveTask.cancel();
	}

	/**
	 * On enter, a saved count with no saved end time means the last session never reached goEnds,
	 * so that count is sent. On exit, the span from getDiffTimeForEnd (or 1) is sent. A count or
	 * span that is not a number is caught and logged.
	 */
	public static void selectDataByLastEnd(int start_game_in)
	{
		try
		{
			switch (start_game_in)
			{
				case RECORD_STATE_ENTER:
				{
					// 登入~
					if (FALG_NULL.equals(getSaveTimeByEnd()) && !FALG_NULL.equals(getSaveTimeByCount()))// 历史上没有退出时间，而有计数时间
					{
						ReQueenApi.timeInRequest(start_game_in, Integer.valueOf((String)RecordGameTime.getSaveTimeByCount()));
					}
					break;
				}
				case RECORD_STATE_GAMEIN:
				{
					// 开始~
					FALG_NULL.equals(getSaveTimeByEnd());
					break;
				}
				case RECORD_STATE_EXIT:
				{
					// 退出
					ReQueenApi.timeInRequest(start_game_in, getDiffTimeForEnd());
					break;
				}
			}
		}
		catch (NumberFormatException e)
		{
			SSFuseLogger.getInstance().e("time is error:" + e.getMessage());
		}
	}

	/**
	 * 启动记录器，读取上次保存的开始时间
	 *
	 * @param start_game_in
	 */
	public static void selectRecord(int start_game_in)
	{
		if (start_game_in == RECORD_STATE_ENTER)
		{
			getSaveTimeByNow();
		}
	}

	public void open()
	{

	}

	/***
	 * 退出操作标记
	 */
	public void end()
	{

	}
}

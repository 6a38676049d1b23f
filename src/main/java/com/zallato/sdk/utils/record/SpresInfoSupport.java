/*
 * Wraps one SharedPreferences file behind a lazily created singleton. The preferences and editor
 * are static, so every caller shares them, and setShMODE switches the file for all later reads and
 * writes. Writes commit synchronously and report success. Until initial runs with an SDK context,
 * writes do nothing or return false, and reads return "" instead of the given default.
 */
package com.zallato.sdk.utils.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;

/**
 * SharedPreferences 读写封装
 */
public class SpresInfoSupport
{
	protected static final String SHAREDKEY_PREFERENCES = "f3sd2nt3a30gxc";
	private static volatile SpresInfoSupport INSTANCE = null;
	private static SharedPreferences _mShPreferences;
	private static SharedPreferences.Editor _editor;

	private SpresInfoSupport()
	{
		// not publicly instantiable
	}

	/**
	 * Double-checked locking; the volatile field lets other threads see the instance only once it
	 * is fully built.
	 */
	public static SpresInfoSupport getSingleton()
	{
		if (INSTANCE == null)
		{
			synchronized (SpresInfoSupport.class)
			{
				if (INSTANCE == null)
				{
					// The fields are set before the instance is published, so no caller sees
					// it without them.
					initial();
					INSTANCE = new SpresInfoSupport();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Can be called again to retry once a context exists. It returns INSTANCE, which is still null
	 * when getSingleton calls it.
	 */
	@SuppressLint("NewApi")
	public static SpresInfoSupport initial()
	{
		try
		{
			if (ZallaToFuseSDK.getInstance().getContext() != null)
			{
				_mShPreferences = ZallaToFuseSDK.getInstance().getContext().getSharedPreferences(SHAREDKEY_PREFERENCES, Context.MODE_PRIVATE);
				_editor = _mShPreferences.edit();
				_editor.apply();
			}
			else
			{
				SSFuseLogger.getInstance().e("context is null");
			}
		}
		catch (Exception e)
		{
			SSFuseLogger.getInstance().e("SpresInfoSupport init error"+ e.getMessage());
		}

		return INSTANCE;
	}

	/**
	 * 切换使用的 SharedPreferences 文件
	 * 
	 * @param names
	 */
	public void setShMODE(String names)
	{
		// Requires a non-null SDK context, unlike initial, which checks for one.
		_mShPreferences = ZallaToFuseSDK.getInstance().getContext().getSharedPreferences(names, Context.MODE_PRIVATE);
		_editor = _mShPreferences.edit();
		_editor.apply();
	}

	/**
	 * 保存功能System Info
	 * 
	 * @param key
	 * @param value
	 */
	public boolean saveI(String key, String value)
	{
		boolean isComit = false;
		if (_editor != null)
		{
			_editor.putString(key, value);
			isComit = _editor.commit();
		}
		return isComit;
	}

	/**
	 * 删除指定的键
	 * 
	 * @param key
	 */
	public void remove(String key)
	{
		if (_editor != null)
		{
			_editor.remove(key);
			_editor.commit();
		}
	}

	/**
	 * 获取功能System Info
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public Object getI(String key, String defValue)
	{
		return _mShPreferences != null ? _mShPreferences.getString(key, defValue) : "";
	}

	/**
	 * 清空 System Info
	 */
	public void clear()
	{
		if (_editor != null)
		{
			_editor.clear();
			_editor.commit();
		}
	}
}

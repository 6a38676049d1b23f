/*
 * Stores strings and Java-serialized objects in one SharedPreferences file, with helpers for
 * lists. Objects are written with ObjectOutputStream, Base64-encoded and stored as strings, and
 * reads reverse that path. The list pair sits on top of the object pair: saveDataByList turns the
 * list into a Base64 string with listToString, then serializes that String again under listKEY.
 * getDataByList reads it back with getSharedPreferencesByObject and then StringToList. All state
 * lives in the preference file; the class keeps only static names and has no instances.
 */
package com.zallato.sdk.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zallato.sdk.SSFuseLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences操作类
 */
public class SSFuseSharedPreferencess {
	
	private static String preferenceName = "androidR";
	/**
	 * Fixed key under which saveDataByList and getDataByList keep the list.
	 */
	private static String listKEY = "afsze4as";
	/**
	 * Passed as the mode argument to every getSharedPreferences call in this class.
	 */
	private static final int MODE_MULTI_PROCESS = 4;
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private SSFuseSharedPreferencess() {
		
	}
	
	/**
	 * 存储LIST数据
	 * 
	 * @param cx 上下文
	 * @param listData 要保存的数据
	 * @throws Exception
	 */
	public static void saveDataByList(Context cx, List<?> listData) throws Exception
	{
		// listToString throws IOException when an element cannot be serialized, so nothing is
		// stored in that case.
		String jsonSave = listToString(listData);
		SSFuseLogger.getInstance().i("存储LIST："+jsonSave);
		// A null value would fail the Serializable check in saveSharedPreferencesByObject, so it
		// is replaced with an empty string.
		if (TextUtils.isEmpty(jsonSave)) {
			jsonSave = "";
		}
		
		// The Base64 string is itself serialized and encoded again, so the stored value is two
		// layers deep, and only getDataByList reads it correctly.
		SSFuseSharedPreferencess.saveSharedPreferencesByObject(cx, listKEY, jsonSave);
	}
	
	/**
	 * 获取LISt数据
	 * 
	 * @param cx 上下文
	 * @return 返回 List<?>  为空则返回空列表
	 * @throws StreamCorruptedException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static List<?> getDataByList(Context cx) throws StreamCorruptedException, ClassNotFoundException, IOException
	{
		// getSharedPreferencesByObject returns null when the key is absent or unreadable, and
		// TextUtils.isEmpty treats that null as empty.
		String jsonString= (String) SSFuseSharedPreferencess.getSharedPreferencesByObject(cx, listKEY);
		SSFuseLogger.getInstance().i("取值LIST："+jsonString);
		List<?> reList = new ArrayList<Object>();
		// A missing or empty value yields the empty ArrayList, never null.
		if (!TextUtils.isEmpty(jsonString) ) {
			// StringToList casts to ArrayList, so the saved list must have been an ArrayList or
			// subclass, or a ClassCastException reaches the caller.
			reList = SSFuseSharedPreferencess.StringToList(jsonString);
		}
		return reList;
	}
	
	/**
	 * 保存字符串
	 * 
	 * @param context 上下文
	 * @param key 一个KEY值
	 * @param values 要存储的值
	 */
	public static void saveSharedPreferences(Context context, String key, String values)
	{
		// Every method uses the same file, preferenceName. Keys from all callers, such as
		// ZallaToPayVerify.PAY_PARAMS_KEY, share one namespace.
		SharedPreferences sp =
				context.getSharedPreferences(preferenceName, MODE_MULTI_PROCESS); 
		
		SharedPreferences.Editor editor = sp.edit();
		try {
			SSFuseLogger.getInstance().setTesting(4086, 1, "--saveSharedPreferences key "+key+" values "+values);
			editor.putString(key, values) ;
			// commit writes synchronously; its boolean result is not checked here.
			editor.commit() ; 
		} catch (Exception e) {
			SSFuseLogger.getInstance().i(e.getMessage());
		}
	}
     
	/**
	 * 获取SharedPreferences
	 * @param context 上下文
	 * @param key KEY值
	 * @param defaultValue 默认值
	 * @return 返回得到的值
	 */
	public static String getSharedPreferences(Context context, String key, String defaultValue)
	{
		SharedPreferences sp = context.getSharedPreferences(preferenceName,
				MODE_MULTI_PROCESS); 
		// Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
		// if the stored value is not a String.
		String values =  sp.getString(key, defaultValue);
		SSFuseLogger.getInstance().i("--getSharedPreferences key "+key+" values "+values);
		return values;
	}
	
	/**
	 * 通过key删除数据
	 * 
	 * @param context
	 * @param key
	 * @return 成功或失败
	 * @throws Exception
	 */
	public static boolean removeByKey(Context context, String key)throws Exception
	{
		SharedPreferences sp =
				context.getSharedPreferences(preferenceName, MODE_MULTI_PROCESS); 
		boolean f = false;
		SharedPreferences.Editor editor = sp.edit();
		try {
			SSFuseLogger.getInstance().i("--removeByKey key "+key);
			editor.remove(key);
			// commit returns true once the change is written; f stays false if an exception is
			// thrown first.
			f = editor.commit();
		} catch (Exception e) {
			SSFuseLogger.getInstance().i(e.getMessage());
		}
		return f;
	}
	
	/**
	 * 保存POJO对象
	 * 
	 * @param context 上下文
	 * @param key 一个KEY值
	 * @param object POJO对象，必须实现序列化(implements Serializable)
	 */
    public static void saveSharedPreferencesByObject(Context context, String key, Object object) throws Exception {
    	
    	// A null object also fails this check, so saving null throws.
    	if (!(object instanceof Serializable)) {
    		throw new Exception("User must implements Serializable");
    	}
		
		SharedPreferences sp =
				context.getSharedPreferences(preferenceName, MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Base64.DEFAULT inserts line breaks, and the matching decode with DEFAULT accepts
			// them.
			String temp = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			editor.putString(key, temp);
			editor.commit();
		} catch (IOException e) {
			SSFuseLogger.getInstance().i(e.getMessage());
			
		}
    }
    
    /**
     * 获取对象
     * 
     * @param context 上下文
     * @param key KEY值
     * @return 返回得到POJO对象
     */
    public static Object getSharedPreferencesByObject(Context context, String key) {
    	
		SharedPreferences sp = context.getSharedPreferences(preferenceName,
				MODE_MULTI_PROCESS); 
		
		// A missing key gives "", which decodes to zero bytes, so the ObjectInputStream
		// constructor throws and null is returned.
		String temp = sp.getString(key, "");
		// Invalid Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
		// here and reaches the caller.
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(temp.getBytes(), Base64.DEFAULT));
		Object object = null;
		
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			object = ois.readObject();

		} catch (IOException e) {
			SSFuseLogger.getInstance().i(e.getMessage());
		} catch (ClassNotFoundException e) {
			SSFuseLogger.getInstance().i(e.getMessage());
		}
		// null whenever the key is absent or the bytes cannot be deserialized.
		return object;
	}
    
    /**
     * 通过KEY删除对象
     * 
     * @param context 上下文
     * @param key 一个KEY值
     * @return 成功或失败
     */
    private static boolean removeSharedPreferencesByObject(Context context, String key) {
    	
    	SharedPreferences sp =
				context.getSharedPreferences(preferenceName, MODE_MULTI_PROCESS); 
		boolean f = false;
		SharedPreferences.Editor editor = sp.edit();
		try {
			editor.remove(key);
			// Unlike removeByKey, the commit result is logged after the write.
			f = editor.commit();
			SSFuseLogger.getInstance().i("--removeByObject suc: "+f+"");
		} catch (Exception e) {
			SSFuseLogger.getInstance().i(e.getMessage());
		}

		return f;
		
	}
    
    /**
     * 将List转化为字符串
     * 
     * @param list
     * @return
     * @throws IOException
     */
    public static String listToString(List<?> list) throws IOException
	{
     // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    byteArrayOutputStream);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        objectOutputStream.writeObject(list);
        // 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
        String listString = new String(Base64.encode(
                    byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        // 关闭objectOutputStream
        objectOutputStream.close();
        return listString;
	}
	
    /**
     * 将字符串转换为 list
     * @param obj
     * @return
     * @throws StreamCorruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
	public static List<?> StringToList(String obj) throws StreamCorruptedException,
                IOException, ClassNotFoundException {
        // 对Base64格式的字符串进行解码
        byte[] bytes = Base64.decode(obj.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                   bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(
                   byteArrayInputStream);
        // The cast to ArrayList means other List types stored here fail with ClassCastException.
        List<?> list = (ArrayList<?>) objectInputStream.readObject();
        objectInputStream.close(); 
        return list;
    }
}

/*
 * Stores and reads typed values in the preferences file named by SHARE_DATE, choosing the typed
 * SharedPreferences call from the value's simple class name. putPreference writes a String,
 * Integer, Boolean, Float or Long and commits; getPreference picks its getter from the default's
 * type, so a key must be read back with the type it was written as.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**    
* 描述：SharedPreferences数据存取封装类 
*/
public class PreferenceUtil {
	private static final String SHARE_DATE = "share_date";

	/**     
	 * 存数据     
	 * @param context
	 * @param obj
	 * @param key     
	 */
	public static void putPreference(Context context, String key, Object obj){
		// A null value writes nothing; a value of another type matches no branch, so commit runs
		// with no change.
		if(null != obj){
			String method = obj.getClass().getSimpleName();
			SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
			if("String".equals(method)){
				editor.putString(key, (String)obj);
			}else if("Integer".equals(method)){
				editor.putInt(key, (Integer)obj);
			}else if("Boolean".equals(method)){
				editor.putBoolean(key, (Boolean)obj);
			}else if("Float".equals(method)){
				editor.putFloat(key, (Float)obj);
			}else if("Long".equals(method)){
				editor.putLong(key, (Long)obj);
			}
			// commit writes synchronously and blocks until the file is stored.
			editor.commit();
		}
	}
	
	
	/**     
	 * 取数据     
	 * @param context
	 * @param key
	 * @param defaultObj 默认值对象   不能为null
	 * @return     
	 */
	public static <Type> Type getPreference(Context context, String key, Type defaultObj) {
		// The default's class picks the getter; a default of an unsupported type leaves data null,
		// so null is returned.
		String method = defaultObj.getClass().getSimpleName();
		
		SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);
		
		Object data = null;
		if ("String".equals(method)) {
			data = sp.getString(key, (String) defaultObj);
		} else if ("Integer".equals(method)) {
			data = sp.getInt(key, (Integer) defaultObj);
		} else if ("Boolean".equals(method)) {
			data = sp.getBoolean(key, (Boolean) defaultObj);
		} else if ("Float".equals(method)) {
			data = sp.getFloat(key, (Float) defaultObj);
		} else if ("Long".equals(method)) {
			data = sp.getLong(key, (Long) defaultObj);
		}

		return (Type) data;
	}
}

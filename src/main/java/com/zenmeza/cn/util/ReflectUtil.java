/*
 * Calls a public method by name on an object, returning its result, or null when the object or
 * name is empty, the method is not found, or the call throws.
 */
package com.zenmeza.cn.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 反射调用方法
 */
public class ReflectUtil {
 
    public static Object invokeMethod(Object object, String methodName, Object [] arguments) {
    	Object returnValue = null;
		if (object != null && !TextUtils.isEmpty(methodName)) {
	        Class ownerClass = object.getClass();
	        try {
	            Class[] argsClass = null;
	            if (arguments != null) {
		            argsClass = new Class[arguments.length]; 
		            for (int i = 0, j = arguments.length; i < j; i++) {
		            	// Parameter types are the runtime classes of the arguments, so a method
		            	// declared with int or Object is not matched by an Integer or String
		            	// argument; a null argument throws here and is caught below.
		            	argsClass[i] = arguments[i].getClass();
		            }
	            }
	            
	            // getMethod finds public methods only, including inherited ones.
	            Method method = ownerClass.getMethod(methodName, argsClass);
	            method.setAccessible(true);
				returnValue = method.invoke(object, arguments);
	        } catch (NoSuchMethodException e) {
	        	Logger.logInfo("reflect", "method " + methodName + " not found in " + object.getClass().getName());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		
		return returnValue;
    }
}

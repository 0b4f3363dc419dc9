/*
 * Wraps one SharedPreferences file behind a single cached instance. getInstance reuses it when the
 * requested name matches, treating empty as "commondata", and otherwise replaces it with a wrapper
 * for the new name. Setters commit synchronously.
 */
package com.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtils {

	/**
	 * Only one wrapper is cached, so asking for another name replaces it while references handed
	 * out earlier keep their old file.
	 */
	private static volatile SpUtils instance;

	private SharedPreferences sharedPreferences;
	private String spName;
	private final String NameDefault = "commondata";

	public static SpUtils getInstance(Context context, String spName) {
		synchronized (SpUtils.class) {
			if (instance != null) {
				// TextUtils.equals accepts null: with "commondata" cached, a request of "" or null
				// returns the cache through the next check, while "user" builds a new wrapper.
				if (TextUtils.equals(spName, instance.spName)) {
					return instance;
				}
				// an empty name means the default preferences
				if (TextUtils.isEmpty(spName)
						&& TextUtils.equals(instance.NameDefault, instance.spName)) {
					return instance;
				}
			}
			instance = new SpUtils(context, spName);
			return instance;
		}
	}

	private SpUtils(Context context, String spnamme) {
		// spName records the resolved name, so later empty requests match the default.
		if (TextUtils.isEmpty(spnamme))
			spnamme = spName = NameDefault;
		else
			spName = spnamme;
		sharedPreferences = context.getSharedPreferences(spnamme,
				Context.MODE_PRIVATE);
	}

	public void setStringData(String key, String values) {
		// commit writes synchronously on the calling thread, unlike apply.
		sharedPreferences.edit().putString(key, values).commit();
	}

	public String getStringData(String key, String defaultvalue) {
		return sharedPreferences.getString(key, defaultvalue);
	}

	public void setBooleanData(String key, boolean values) {
		sharedPreferences.edit().putBoolean(key, values).commit();
	}

	public boolean getBooleanData(String key, boolean defaultvalue) {
		return sharedPreferences.getBoolean(key, defaultvalue);
	}
	
	public void setIntData(String key, int values) {
		sharedPreferences.edit().putInt(key, values).commit();
	}

	/**
	 * SharedPreferences getters throw ClassCastException if the key holds a value of another type.
	 */
	public int getIntData(String key, int defaultvalue) {
		return sharedPreferences.getInt(key, defaultvalue);
	}
	
	public void setFloatDate(String key, float value){
		sharedPreferences.edit().putFloat(key, value).commit();
	}
	
	public float getFloatDate(String key, float defaultvalue){
		return sharedPreferences.getFloat(key, defaultvalue);
	}
}

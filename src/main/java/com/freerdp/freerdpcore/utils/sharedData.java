/*
 * Stores typed values in an app-private preferences file named "config" through a shared instance
 * that getDefault creates lazily, and separately holds one input and one output stream that
 * callers set and read back. Every save commits before returning, and every instance, whether
 * shared or built with the public constructor, reads and writes the same file.
 */
package com.freerdp.freerdpcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.OutputStream;

public class sharedData {
	
	/**
	 * This class only stores and returns the stream; it never reads, writes or closes either
	 * stream.
	 */
	private OutputStream outputStream;
	
	public OutputStream getOutStream(){
    	return outputStream;
    }
	
	public void setOutStream(OutputStream os){
    	outputStream = os;
    }
	
	private InputStream inputStream;
	
	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream is) {
		inputStream = is;
	}
	
	private SharedPreferences sharedPreferences;
	private Context mContext;
	/**
	 * Volatile so that a thread passing the unlocked null check in getDefault sees a fully built
	 * instance.
	 */
	static volatile sharedData defaultInstance;

	/**
	 * 获取SharedPreferences实例
	 */
	public static sharedData getDefault(Context context) {
		if (defaultInstance == null) {
			synchronized (sharedData.class) {
				if (defaultInstance == null) {
					// The context from the first call is kept for the life of the process;
					// contexts passed in later calls are ignored.
					defaultInstance = new sharedData(context);
				}
			}
		}
		return defaultInstance;
	}

	public sharedData(Context context) {
		mContext = context;
		sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public void remove(String key) {
		// commit writes on the calling thread, and its success flag is dropped here and in every
		// save method.
		sharedPreferences.edit().remove(key).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	public String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}
	
	public long getLong(String key, long defValue) {
		return sharedPreferences.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		sharedPreferences.edit().putLong(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}
}

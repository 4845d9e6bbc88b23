/*
 * Process-wide access to the "config" SharedPreferences file and to the streams of the socket held
 * by the application object. getDefault creates one instance on its first call, using the context
 * given then; contexts passed later are ignored. Reads go straight to the preferences; writes use
 * apply, which updates the in-memory values at once and saves to disk in the background. The
 * stream getters look up the socket on each call, so they follow reconnects.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melverix.wifimousefree.globalapplication.rmapplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class sharedData {
    static volatile sharedData defaultInstance;
    private final SharedPreferences g_sp;
    private final Context appContext;

    public sharedData(Context context)
    {
        g_sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Keeps the application context, not the caller's, because the instance lives for the
        // whole process; the casts below need it to be an rmapplication.
        appContext = context.getApplicationContext();
    }

    /**
     * The streams of the computer's socket that the application keeps; null when none is
     * connected.
     */
    public OutputStream getOutStream() {
        Socket s = ((rmapplication) appContext).getSocket();
        try {
            // A missing socket and a failing getter both yield null, so callers cannot tell them
            // apart.
            return s == null ? null : s.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public InputStream getInputStream() {
        Socket s = ((rmapplication) appContext).getSocket();
        try {
            return s == null ? null : s.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Double-checked creation on the volatile field; only the first caller's context is used.
     */
    public static sharedData getDefault(Context context){
        if (null == defaultInstance) {
            synchronized (sharedData.class) {
                if (null == defaultInstance) {
                    defaultInstance = new sharedData(context);
                }
            }
        }
        return defaultInstance;
    }

    public void remove(String key)
    {
        // Removal is applied asynchronously, like every save method below.
        g_sp.edit().remove(key).apply();
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return g_sp.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value)
    {
        g_sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue)
    {
        return g_sp.getString(key, defValue);
    }

    public void saveString(String key, String value)
    {
        g_sp.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue)
    {
        return g_sp.getLong(key, defValue);
    }

    public void saveLong(String key, long value)
    {
        g_sp.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue)
    {
        return g_sp.getInt(key, defValue);
    }

    public void saveInt(String key, int value)
    {
        g_sp.edit().putInt(key, value).apply();
    }

}

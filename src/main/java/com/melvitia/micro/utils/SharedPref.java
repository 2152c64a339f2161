/*
 * Wraps one named SharedPreferences file opened in private mode, with typed getters and setters.
 * Each put goes through a single shared editor and commits synchronously right away, so the value
 * is persisted when the call returns. Reads go straight to the preferences with a caller-given
 * default.
 */
package com.melvitia.micro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @describe 存储SP类
 */
public class SharedPref {
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedEditor;

    public SharedPref(Context aContext, String name) {
        mSharedPreferences = aContext.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // One editor is created once and reused for every put; a commit does not invalidate it.
        mSharedEditor = mSharedPreferences.edit();
    }

    public void putInt(String aKey, int anInt) {
        mSharedEditor.putInt(aKey, anInt);
        commit();
    }

    public void putBoolean(String aKey, boolean aBoolean) {
        mSharedEditor.putBoolean(aKey, aBoolean);
        commit();
    }

    public void putString(String aKey, String aString) {
        mSharedEditor.putString(aKey, aString);
        commit();
    }

    public void putFloat(String aKey, Float aFloat) {
        mSharedEditor.putFloat(aKey, aFloat);
        commit();
    }

    /**
     * Blocks until the write finishes; the success flag from commit is ignored.
     */
    public void commit() {
        mSharedEditor.commit();
    }

    public int getInt(String aKey, int aDefValue) {
        return mSharedPreferences.getInt(aKey, aDefValue);
    }

    public boolean getBoolean(String aKey, boolean aDefValue) {
        return mSharedPreferences.getBoolean(aKey, aDefValue);
    }

    public String getString(String aKey, String aDefValue) {
        return mSharedPreferences.getString(aKey, aDefValue);
    }
}

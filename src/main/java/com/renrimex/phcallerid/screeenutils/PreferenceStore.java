/*
 * Stores strings and booleans in the private preference file "sp". Each save uses commit(), which
 * writes synchronously and returns whether it succeeded.
 */
package com.renrimex.phcallerid.screeenutils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    public String[] qualityLevels = {"HD","Medium", "Low"};

    Context context;
    public PreferenceStore(Context context1){
        context = context1;
    }

    public final boolean saveString(String key, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        return editor.commit();
    }

    public final String getString(String key, String def){
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(key,def);
    }

    public final boolean saveBoolean(String key, boolean val){
        SharedPreferences.Editor editor = context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key,val);
        return editor.commit();
    }

    /**
     * An unset key reads as true, not false.
     */
    public final boolean getBoolean(String key){
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean(key,true);
    }

}

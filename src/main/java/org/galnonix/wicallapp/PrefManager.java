/*
 * Stores a single first-launch flag in a private shared preferences file and reads it back with a
 * default of true.
 */
package org.galnonix.wicallapp;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "intro_slider-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime){
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously before it returns.
        editor.commit();
    }

    public boolean isFirstTimeLaunch(){
        // Reports true until setFirstTimeLaunch stores another value.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}

/*
 * Calls NewQAResource.getInstance with the application context when the Application is created,
 * before any activity starts.
 */
package com.evvevan.iqtests.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.evvevan.iqtests.tools.NewQAResource;

public class MyApplication extends Application {
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        NewQAResource.getInstance(getApplicationContext());
    }
}

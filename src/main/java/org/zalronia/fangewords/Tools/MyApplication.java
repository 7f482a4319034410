package org.zalronia.fangewords.Tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Data.ServerInfo;

/**
 * Holds the application context and the activity in front for the static helpers, and loads the
 * saved server address and user before any screen starts.
 */
public class MyApplication extends Application {

    private static Context context;
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ServerInfo.init();
        Settings.loadUserInfo();
        VoiceTool.shared().initialize();
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}

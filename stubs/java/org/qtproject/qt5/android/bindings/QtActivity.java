package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for Qt's QtActivity (Qt for Android), which no registry serves. Like Qt's loader, it
 * loads the native library that the activity's meta-data android.app.lib_name names when it is
 * created; the Qt UI itself is not rebuilt.
 */
public class QtActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}

package com.ixbevan.asmackInt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Usage statistics. UMeng keeps the first application context it is given for the whole process,
 * so this test has a JVM of its own (surefire forks one per test class).
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resumeAndPauseReachUMeng() throws Exception {
        // UMeng counts nothing until it is initialised with an app key, which the app's code doesn't hold.
        UMConfigure.init(app, "test-appkey", "test", UMConfigure.DEVICE_TYPE_PHONE, null);
        ActivityController<AsmackInt> activity = AppHost.launch();
        SharedPreferences umeng = app.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        assertTrue(AppHost.await(() -> umeng.getLong("a_start_time", 0) > 0));
        assertEquals(0, umeng.getLong("a_end_time", 0));
        activity.pause();
        assertTrue(AppHost.await(() -> umeng.getLong("a_end_time", 0) > 0));
    }
}

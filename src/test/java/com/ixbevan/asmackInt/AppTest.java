/*
 * Each test launches the app through AppHost and then checks one outcome without starting the chat
 * server: the splash handing control back to AsmackInt, Google Analytics hits in the app's local
 * database, the log flag reaching MyReceiver by broadcast, and received-message broadcasts turning
 * into printed native calls. Outcomes that appear later are polled with AppHost.await, which idles
 * the main looper between tries.
 */
package com.ixbevan.asmackInt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvonor.broadreceiver.MyReceiver;
import com.alvonor.broadreceiver.MySender;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the jobs that need no chat server: GA, the log flag, MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashFailsBackToAsmackInt() throws Exception {
        AppHost.launch();
        // Both checks must hold together: the splash is finishing, and the activity it started
        // next is AsmackInt again.
        assertTrue(AppHost.splash.isFinishing());
        assertEquals(AsmackInt.class.getName(),
                shadowOf(AppHost.splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startSendsScreenAndEventToGA() throws Exception {
        AppHost.launch();
        // Either hit may be written after launch returns, so each check is retried by await rather
        // than asserted once.
        assertTrue(AppHost.await(() -> hit("t=screenview", "cd=Image~MainActivity", "tid=UA-XXXXXXXX-X")));
        assertTrue(AppHost.await(() -> hit("t=event", "ec=Action", "ea=openMainActivity", "tid=UA-XXXXXXXX-X")));
    }

    /**
     * True when any stored hit holds all the given fields. For example, a hit string
     * "v=1&t=event&ec=Action&ea=openMainActivity&tid=UA-XXXXXXXX-X" splits on '&' into a set that
     * contains every field of the second check, in whatever order they were written.
     */
    private boolean hit(String... fields) {
        // The database file does not exist until the first hit is stored; answering false then
        // lets await try again instead of failing on open.
        if (!app.getDatabasePath("google_analytics_v4.db").exists()) {
            return false;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("google_analytics_v4.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor hits = db.rawQuery("SELECT hit_string FROM hits2", null)) {
            while (hits.moveToNext()) {
                Set<String> hit = new HashSet<String>(Arrays.asList(hits.getString(0).split("&")));
                if (hit.containsAll(Arrays.asList(fields))) {
                    return true;
                }
            }
            return false;
        } finally {
            db.close();
        }
    }

    @Test
    public void setLogFlagReachesReceiver() throws Exception {
        AppHost.launch();
        // setLogFlag reaches MyReceiver only as a broadcast, so the main looper is idled before
        // each assert to deliver it.
        MySender.getInstance().setLogFlag(false);
        AppHost.idle();
        assertFalse(MyReceiver.logFlag);
        MySender.getInstance().setLogFlag(true);
        AppHost.idle();
        assertTrue(MyReceiver.logFlag);
    }

    @Test
    public void receivedMessagesReachNativeSide() throws Exception {
        AppHost.launch();
        app.sendBroadcast(new Intent(MyReceiver.ACTION_RECEIVE_MSG).putExtra("from", "r@rooms/bob")
                .putExtra("msgbody", "hello").putExtra("nickname", "Bob").putExtra("his", "new"));
        app.sendBroadcast(new Intent(MyReceiver.ACTION_RECEIVE_IMAGE_MSG).putExtra("from", "r@rooms/bob")
                .putExtra("thumbnailWebLink", "http://img/t").putExtra("imageWebLink", "http://img/i")
                .putExtra("comments", "").putExtra("nickname", "Bob").putExtra("his", "old"));
        // The printed call shows from, body, nickname and his in that order. The four values these
        // intents do not set print as null; ChatTest shows them filled with the sender's profile.
        assertTrue(AppHost.printed("jMsgRecCall(r@rooms/bob, hello, Bob, new, null, null, null, null)"));
        // The empty comments extra shows as nothing between two commas.
        assertTrue(AppHost.printed("jImgRecCall(r@rooms/bob, http://img/t, http://img/i, , Bob, old, null, null, null, null)"));
    }
}

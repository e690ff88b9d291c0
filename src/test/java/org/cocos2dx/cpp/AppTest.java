/*
 * Plays the game's native side against the app's Java helpers. It calls AlarmHelper and
 * NotificationHelper directly, then checks Robolectric's records of alarms, notifications and
 * broadcasts, and a SQLite file at the path where the alarm's SQL is run. AppActivity.badgeCount
 * is static, so it is zeroed before the activity starts. The database file is deleted after each
 * test, so no rows carry over.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ddre.yamikore.R;

import java.io.File;
import java.util.List;

import org.cocos2dx.cpp.utils.AlarmHelper;
import org.cocos2dx.cpp.utils.NotificationHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** The app's jobs, with the test playing the game's native side. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The game database that a fired alarm updates. Only
     * theAlarmPostsTheNotificationCountsTheBadgeAndUpdatesTheGameDatabase creates it.
     */
    private static final File DB = new File("/data/data/com.ddre.yamikore/files/kanokore.db");

    private AppActivity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() {
        AppActivity.badgeCount = 0;
        activity = Robolectric.setupActivity(AppActivity.class);
        alarms = activity.getSystemService(AlarmManager.class);
        notifications = activity.getSystemService(NotificationManager.class);
    }

    @After
    public void deleteDatabase() {
        DB.delete();
    }

    /**
     * Schedules a minute ahead so the time is never in the past, which would schedule nothing. It
     * returns that time for comparison with the alarm's trigger time.
     */
    private long schedule(int charaId, String sql, int badgeCount, int day) {
        long time = System.currentTimeMillis() + 60000L;
        AlarmHelper.setAlarmNotification(activity, charaId, "Yui", "Good night", sql, time, badgeCount, day);
        return time;
    }

    @Test
    public void startIsTheEngineContextAndCreatesTheChannel() {
        // After onCreate the activity is the engine's context, and a channel with id
        // com.ddre.yamikore named after the app exists.
        assertSame(activity, Cocos2dxActivity.getContext());
        assertEquals(activity.getString(R.string.app_name),
                notifications.getNotificationChannel("com.ddre.yamikore").getName());
    }

    @Test
    public void scheduleSetsAnExactAlarmForTheReceiver() {
        // The alarm is an exact RTC_WAKEUP alarm at the given time, aimed at GameAlarmReceiver.
        // For character 3 on day 2 its key is CHARA_302.
        long time = schedule(3, "", 1, 2);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(time, alarm.getTriggerAtMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GameAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("CHARA_302", intent.getStringExtra("PN_KEY"));
        assertEquals(3, intent.getIntExtra("PN_CHARA_ID", 0));
        assertEquals("Good night", intent.getStringExtra("PN_MESSAGE"));
    }

    @Test
    public void aTimeInThePastSchedulesNothing() {
        // A time one second in the past leaves the alarm list empty.
        AlarmHelper.setAlarmNotification(activity, 3, "Yui", "Good night", "", System.currentTimeMillis() - 1000L, 1, 0);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmPostsTheNotificationCountsTheBadgeAndUpdatesTheGameDatabase() {
        // Two characters start with time 0, so any update to either row shows.
        DB.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB, null);
        db.execSQL("create table characters(chara_id integer, time integer)");
        db.execSQL("insert into characters values (3, 0), (4, 0)");
        db.close();

        schedule(3, "select * from characters", 1, 2);
        // Fires the alarm and then runs the main looper, so the receiver has posted before
        // anything is checked.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Yui: Good night", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens AppActivity with the character id under "charaId".
        assertEquals(3, tap.getIntExtra("charaId", 0));

        // The first notification raises the static count to 1 and broadcasts that count, which is
        // the last broadcast sent.
        assertEquals(1, AppActivity.badgeCount);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(AppActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        db = SQLiteDatabase.openDatabase(DB.getPath(), null, 0);
        Cursor times = db.rawQuery("select time from characters order by chara_id", null);
        times.moveToFirst();
        // Only character 3's row gets the current time, in seconds (within 5 of now); character 4
        // stays at 0.
        assertTrue(Math.abs(times.getLong(0) - System.currentTimeMillis() / 1000L) < 5);
        times.moveToNext();
        assertEquals(0, times.getLong(0));
        times.close();
        db.close();
    }

    @Test
    public void cancelRemovesEveryCharacterAlarm() {
        // Alarms for character 3 on day 0 and character 10 on day 12 are both removed by one
        // cancel.
        schedule(3, "", 1, 0);
        schedule(10, "", 1, 12);
        AlarmHelper.cancelAlarm(activity);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Scheduling character 1 with badge count -1 leaves no alarms at all, removing even the
        // one just set for day 5.
        schedule(1, "", 1, 5);
        schedule(1, "", -1, 0);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearRemovesShownNotifications() throws Exception {
        // Posted directly, without an alarm, and then cleared by cancelAllPreviousNotification.
        NotificationHelper.createNotification(activity, 5, "Rin", "Hello", "", "CHARA_500", 1);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        NotificationHelper.cancelAllPreviousNotification(activity);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}

/*
 * Tests the main screen's launch behaviour, its language switch and the weekly reminder. Each
 * MainActivity is built straight through setup, so stored state such as the launch count and the
 * chosen language carries from one build to the next within a test. The language test builds each
 * new screen from the restart intent that the previous selection started. The reminder test grants
 * notifications and lets a launch set a repeating alarm. It then hands the alarm's saved intent to
 * ReceiverAlarmWeekend by hand and inspects the notification that results.
 */
package com.quareto.spy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.quareto.spy.Broadcast.ReceiverAlarmWeekend;
import com.quareto.spy.library.SSSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The main screen, the language and the weekly reminder. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    @Test
    public void mainScreenShowsVersionGiftPanelsByLaunchCountAndSupport() {
        // Counts launches 1 to 13: the gift-buy panel is visible on the 6th and 9th only, and the
        // gift panel on the 13th only.
        for (int launch = 1; launch <= 13; launch++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("1.0", ((TextView) main.findViewById(R.id.tx_version)).getText().toString());
            assertEquals("launch " + launch, launch == 6 || launch == 9 ? View.VISIBLE : View.GONE,
                    main.findViewById(R.id.ll_gift_buy).getVisibility());
            assertEquals("launch " + launch, launch == 13 ? View.VISIBLE : View.GONE,
                    main.findViewById(R.id.ll_gift).getVisibility());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.suport_game);
        assertEquals("https://support.example/spy", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.bt_start_offline).performClick();
        // The short class name may begin with a dot or a package part, so everything up to the
        // last dot is cut before comparing.
        assertEquals("ActivityofflineModelGame", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
    }

    @Test
    public void updateButtonShowsOnlyForAnOlderVersion() throws Exception {
        MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only activities built after this line see version 0.9, so the one built above must keep
        // its update button hidden.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
        MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the update button", () -> older.findViewById(R.id.bt_up).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, current.findViewById(R.id.bt_up).getVisibility());
    }

    @Test
    public void choosingALanguageKeepsItAndRestartsInIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) main.findViewById(R.id.sp_language)).setSelection(2);
        // The spinner's selection reaches its listener through the main looper, so the looper is
        // run before the restart intent is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Position 2 stores "en", and the settings button text of the restarted screen is kept to
        // compare with the Persian one.
        assertEquals("en", SSSP.getInstance(context).getString("language", ""));
        String english = ((Button) Robolectric.buildActivity(MainActivity.class, restart).setup().get()
                .findViewById(R.id.bt_setting)).getText().toString();

        ((Spinner) main.findViewById(R.id.sp_language)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fa", SSSP.getInstance(context).getString("language", ""));
        // Position 1 stores "fa", and the screen built from its restart intent runs in that
        // locale.
        MainActivity persian = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("fa", persian.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNotEquals(english, ((Button) persian.findViewById(R.id.bt_setting)).getText().toString());
    }

    @Test
    public void grantedNotificationsSetTheWeeklyAlarmThatPostsTheReminder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // No alarm exists before the permission is granted.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.onRequestPermissionsResult(11, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Cancelling the alarm set on the grant means the next alarm found must come from the
        // launch that follows.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);

        // a launch with the grant already given arms it too, first for the next Monday 22:10
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        Calendar first = Calendar.getInstance();
        // The first trigger lies after now and at most one week ahead.
        long wait = alarm.getTriggerAtMs() - first.getTimeInMillis();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY * 7);
        // Calendar numbers Sunday as 1, so 2 is Monday.
        assertEquals("2 22:10", first.get(Calendar.DAY_OF_WEEK) + " " + first.get(Calendar.HOUR_OF_DAY) + ":" + first.get(Calendar.MINUTE));
        // The alarm's saved intent is handed straight to the receiver, as the alarm would deliver
        // it when it fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ReceiverAlarmWeekend().onReceive(context, fired);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts under id 1 with the intent's name extra as its title, and tapping the
        // notification opens MainActivity.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(fired.getStringExtra("name"), n.extras.getString(Notification.EXTRA_TITLE));
        PendingIntent open = n.contentIntent;
        assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }
}

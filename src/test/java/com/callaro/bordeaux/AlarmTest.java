/*
 * Drives the daily-notification path under Robolectric. Settings are written to the default shared
 * preferences, then the main screen is opened and left, or a boot broadcast is sent. The shadow
 * alarm manager is then checked for one repeating wake-up alarm, along with the boot receiver's
 * enabled state. alarmGoesOff fires that alarm, checks that it left exactly one pending job for
 * SampleSchedulingService, and runs the service's work by hand so the notifications it posts can
 * be read back. Feeds come from TestFeed, so each test serves its own rows before the code under
 * test reads them.
 */
package com.callaro.bordeaux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Instance fields, so each test method builds them from its own Robolectric application and
     * alarm manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every alarm set through the manager, so tests read the scheduled alarms
     * instead of waiting for them to go off.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * The tests read this component's enabled setting to tell whether the alarm will be re-armed
     * after a reboot.
     */
    private final ComponentName boot = new ComponentName(app, SampleBootReceiver.class);

    /**
     * Runs before each test. Without the clear, jobs enqueued in a later test would go to a
     * scheduler that the current application's getAllPendingJobs does not see.
     */
    @Before
    public void forgetEarlierJobSchedulers() throws Exception {
        // JobIntentService keeps the JobScheduler it first met in a static map; each test's
        // application has a new one.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so access is opened before get(null) reads its static value.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Writes the two keys the alarm code reads: whether notifications are on, and the hour as a
     * string such as "23". commit returns once the values are written, so they are in place before
     * the screen or receiver reads them.
     */
    private void settings(boolean notifications, String hour) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("CheckBox", notifications).putString("default_category", hour).commit();
    }

    /**
     * A header-only feed gives an empty list. The activity then goes through pause, stop and
     * destroy, and the tests expect leaving the screen to set or cancel the alarm.
     */
    private void openAndLeaveTheMainScreen() throws Exception {
        TestFeed.serve(TestFeed.HEADER);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The feed is read on another thread, so the looper is run until the spinner stops, or
        // until TestFeed's 20-second limit.
        TestFeed.idleUntil(() -> !screen.get().mySwipeRefreshLayout.isRefreshing());
        screen.pause().stop().destroy();
    }

    /** The first trigger the daily alarm should have: today at that hour, tomorrow once past it. */
    private static long firstTrigger(int hour) {
        Calendar expected = Calendar.getInstance();
        // Strictly greater. At 23:30 with hour 23 the date stays today, giving 23:00:00 already
        // past. With hour 0 at 14:10, 14 > 0 adds a day, giving midnight tomorrow.
        if (expected.get(Calendar.HOUR_OF_DAY) > hour) {
            expected.add(Calendar.DATE, 1);
        }
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        // Milliseconds are left as they were and dropped by the division, and the test divides the
        // alarm's trigger the same way, so both compare in whole seconds.
        return expected.getTimeInMillis() / 1000;
    }

    @Test
    public void leavingTheMainScreenArmsTheDailyAlarmAtTheChosenHour() throws Exception {
        // Tries 23, which usually falls later today, and 0, which falls tomorrow. Alarms are not
        // cleared between passes, so one alarm after the second pass shows that re-arming replaces
        // the first alarm.
        for (int hour : new int[] {23, 0}) {
            settings(true, String.valueOf(hour));
            openAndLeaveTheMainScreen();

            List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
            assertEquals(1, scheduled.size());
            // A wall-clock alarm that wakes the device, repeating once a day.
            assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
            assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
            assertEquals(firstTrigger(hour), scheduled.get(0).triggerAtTime / 1000);
            // Arming also enables the boot receiver, so the alarm can be set again after a reboot.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    app.getPackageManager().getComponentEnabledSetting(boot));
        }
    }

    @Test
    public void leavingTheMainScreenWithNotificationsOffCancelsTheAlarm() throws Exception {
        // An alarm is armed first, so the empty list below shows that leaving the screen removed
        // it, not merely that none was set.
        new SampleAlarmReceiver().setAlarm(app);
        settings(false, "21");
        openAndLeaveTheMainScreen();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void bootRearmsTheAlarm() {
        // After a reboot the receiver is still enabled, and the alarm is gone.
        app.getPackageManager().setComponentEnabledSetting(boot,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Notifications on at 23 h, read when the boot receiver calls setAlarm.
        settings(true, "23");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(firstTrigger(23), alarms.getScheduledAlarms().get(0).triggerAtTime / 1000);
    }

    /** Fires the daily alarm, then runs the job it hands to SampleSchedulingService. */
    private List<Notification> alarmGoesOff() {
        // Arms the alarm directly so exactly one is scheduled; peekNextScheduledAlarm returns that
        // one.
        new SampleAlarmReceiver().setAlarm(app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Lets the alarm's broadcast reach its receiver, which must leave one job for
        // SampleSchedulingService.
        shadowOf(Looper.getMainLooper()).idle();

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(SampleSchedulingService.class.getName(), jobs.get(0).getService().getClassName());
        // The scheduler does not run the job here. A service is built and onHandleWork is called
        // directly, so its work happens within this call.
        SampleSchedulingService service = Robolectric.buildService(SampleSchedulingService.class).create().get();
        service.onHandleWork(new Intent(app, SampleSchedulingService.class));
        return shadowOf(notifications()).getAllNotifications();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The sound played: from API 26 the notification channel's. */
    private Uri sound(Notification notification) {
        return notifications().getNotificationChannel(notification.getChannelId()).getSound();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void alarmNotifiesTomorrowsClosureWithSoundAndVibration() throws Exception {
        // Only Cargo, dated tomorrow, must be notified: today's Bateau and the row with empty
        // times are not. This matches the one-day-ahead default that PreferencesTest reads.
        TestFeed.serve(TestFeed.HEADER,
                "Bateau;" + TestFeed.day(0) + ";08:00;09:00;totale",
                "Péniche;" + TestFeed.day(0) + ";;;",
                "Cargo;" + TestFeed.day(1) + ";21:00;06:00;totale");

        List<Notification> posted = alarmGoesOff();

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Cargo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("De 21:00 à 06:00", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("Le " + TestFeed.day(1), notification.extras.getString(Notification.EXTRA_INFO_TEXT));
        // With sound on by default, the channel plays the default ringtone and the vibrator gets
        // the service's pattern.
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, sound(notification));
        assertArrayEquals(new SampleSchedulingService().pattern, shadowOf(vibrator()).getPattern());
    }

    @Test
    public void allDayClosureIsNotifiedTheChosenDaysAheadSilencedOnceSoundAndVibrateAreOff() throws Exception {
        // Days-ahead set to 2, so Maintenance, two days out, is the one notified rather than
        // tomorrow's Cargo.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("default_day", "2").commit();
        TestFeed.serve(TestFeed.HEADER,
                "Cargo;" + TestFeed.day(1) + ";21:00;06:00;totale",
                "Maintenance;" + TestFeed.day(2) + ";journée;journée;totale");
        // The alarm goes off once with sound and vibration still on. The silent assertions below
        // therefore cover a second firing, not only a first.
        alarmGoesOff();
        settings.edit().putBoolean("son", false).putBoolean("vibre", false).commit();
        // Clears the pattern the first firing left, so getPattern below shows only what the second
        // firing played.
        ShadowVibrator.reset();

        List<Notification> posted = alarmGoesOff();

        assertEquals(1, posted.size());
        assertEquals("Maintenance", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // A closure whose two times are both "journée" is shown as the whole day.
        assertEquals("Toute la journée", posted.get(0).extras.getString(Notification.EXTRA_SUB_TEXT));
        assertNull(sound(posted.get(0)));
        assertNull(shadowOf(vibrator()).getPattern());
    }

    @Test
    public void unreadableFeedNotifiesNothing() throws Exception {
        // Nothing listens on the feed port, so the service's read fails and no notification may
        // follow.
        TestFeed.down();
        assertTrue(alarmGoesOff().isEmpty());
    }
}

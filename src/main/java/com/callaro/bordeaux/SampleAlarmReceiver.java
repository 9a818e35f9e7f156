/*
 * Schedules, runs and cancels the reminder alarm. setAlarm arms a daily RTC wakeup at the hour
 * stored in default_category, and setAlarmDay arms a one-off alarm at a given date and minute.
 * Both enable SampleBootReceiver, and cancelAlarm disables it. All three build a broadcast
 * PendingIntent with the same target and request code 0, so a later call replaces or cancels what
 * an earlier one set. When the alarm fires, onReceive hands the work to SampleSchedulingService.
 */
package com.callaro.bordeaux;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the alarm broadcast and hands the work over to
 * {@code SampleSchedulingService}. Also schedules and cancels the alarm.
 */

public class SampleAlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * Alarm hour as a string, defaulting to "21"; getPreferences refreshes it before each use.
     */
    public String default_category;

    @SuppressLint("Wakelock")
    @Override
    public void onReceive(Context context, Intent intent) {

        //--cargar preferencias---
        getPreferences(context);

        // From API 26 the incoming alarm intent is pointed at the service and queued as a job.
        // Before that, a new intent starts the service while this receiver holds a wake lock,
        // which the service releases when it finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SampleSchedulingService.enqueueWork(context, intent.setComponent(new ComponentName(context.getPackageName(), SampleSchedulingService.class.getName())));
        } else
            startWakefulService(context, new Intent(context, SampleSchedulingService.class));
    }

    /**
     * Any failure while reading preferences is swallowed, and default_category keeps whatever
     * value it had.
     */
    public void getPreferences(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.
                    getDefaultSharedPreferences(context);

            default_category = sharedPref.getString("default_category", "21");
        } catch (Throwable ignored) {
        }
    }

    /**
     * mettre en route l'alarme quotidienne à l'heure définie, à partir du lendemain si l'heure est déjà passée.
     *
     * @param context à passer
     */
    public void setAlarm(Context context) {

        getPreferences(context);

        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat hh = new SimpleDateFormat("HH", Locale.getDefault());

        String today = df.format(date);
        String heurestr = hh.format(date);
        // jmai holds the day, month and year as strings, in that order.
        String[] jmai = today.split("/");


        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        int next = 0;

        // If the current hour is past the alarm hour, the first run moves to the next day. At 22 h
        // with an alarm hour of 21, next becomes 1. At 21 h, next stays 0 and the first trigger is
        // today at 21:00:00.
        if (Integer.valueOf(heurestr) > Integer.valueOf(default_category)) {
            next++;
        }

        //--set l'heure du jour choisie
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the -1. A lenient calendar rolls day 31 plus 1
        // into the first day of the next month.
        calendar.set(Integer.valueOf(jmai[2]), Integer.valueOf(jmai[1]) - 1, Integer.valueOf(jmai[0]) + next, Integer.valueOf(default_category), 0, 0);
        // After the first trigger, the alarm repeats every INTERVAL_DAY and wakes the device.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

        // Alarms are cleared when the device restarts, so the boot receiver is enabled to arm the
        // alarm again after a reboot.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * mettre en route l'alarm à la date et l'heure données
     *
     * @param m       Date
     * @param context à passer
     */
    public void setAlarmDay(Date m, Context context) {

        DateFormatSymbols symbols = new DateFormatSymbols();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", symbols);
        // Seconds are not split out: Calendar.set below leaves the seconds and milliseconds taken
        // from Calendar.getInstance().
        SimpleDateFormat hh = new SimpleDateFormat("HH:mm", symbols);

        String d = df.format(m);
        String h = hh.format(m);

        String[] fin = d.split("/");
        String[] fin2 = h.split(":");


        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);

        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        //--set l'heure du jour choisie
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.valueOf(fin[2]), Integer.valueOf(fin[1]) - 1, Integer.valueOf(fin[0]), Integer.valueOf(fin2[0]), Integer.valueOf(fin2[1]));
        // A single trigger with no repeat; it replaces any alarm set through the same
        // PendingIntent.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);


        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);


    }

    public void cancelAlarm(Context context) {

        // If the alarm has been set, cancel it.
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        // The PendingIntent is rebuilt with the same target and request code, which is enough for
        // cancel to match the alarm that was set.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);


        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Disable {@code SampleBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }
}

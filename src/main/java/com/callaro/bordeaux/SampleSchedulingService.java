/*
 * Fetches an event feed and posts a notification for each event dated a set number of days ahead.
 * onHandleIntent loads the preferences (sound, vibration, ringtone, day offset), runs LoadDatas,
 * then releases the wake lock taken by SampleAlarmReceiver. LoadDatas downloads the page, splits
 * each line on semicolons and compares the event date with today plus default_day. For each match,
 * createNotify builds a channel on API 26 and above, posts the notification and may vibrate. The
 * preferences must be loaded first, because createNotify reads son, vibre and defaultstr.
 */
package com.callaro.bordeaux;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Scanner;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This {@code JobIntentService} does the app's actual work.
 * {@code SampleAlarmReceiver} (a {@code WakefulBroadcastReceiver})
 * holds a partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class SampleSchedulingService extends JobIntentService {

    static public int ID_NOTIFICATION = 1988;
    public boolean vibre, son;
    public String default_category, default_day;
    public Uri defaultstr;
    static public int nd_date;
    /**
     * Job id for enqueueWork; all work enqueued for this service has to use the same id.
     */
    static final int SERVICE_JOB_ID = 50;

    int dot = 200;      // Length of a Morse Code "dot" in milliseconds
    int dash = 500;     // Length of a Morse Code "dash" in milliseconds
    int short_gap = 200;    // Length of Gap Between dots/dashes
    int medium_gap = 500;   // Length of Gap Between Letters
    int long_gap = 1000;    // Length of Gap Between Words
    /**
     * Vibrator timings alternate off and on, starting with an off delay of 0, and end on a 1000 ms
     * pause at an even index. The whole pattern lasts 5900 ms: 600 ms of dots, 1500 ms of dashes,
     * 600 ms of dots, 1200 ms of short gaps, 1000 ms of medium gaps and the 1000 ms long gap.
     */
    long[] pattern = {
            0,  // Start immediately
            dot, short_gap, dot, short_gap, dot,    // s
            medium_gap,
            dash, short_gap, dash, short_gap, dash, // o
            medium_gap,
            dot, short_gap, dot, short_gap, dot, // s
            long_gap
    };
    public Vibrator vibration;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Every queued job runs through onHandleIntent.
        onHandleIntent(intent);
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SampleSchedulingService.class, SERVICE_JOB_ID, work);
    }

    public SampleSchedulingService() {
        super();
    }

    //--cargar preferencias---
    public void getPreferences() {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            vibre = sharedPref.getBoolean("vibre", true);
            son = sharedPref.getBoolean("son", true);
            default_category = sharedPref.getString("default_category", "21");
            default_day = sharedPref.getString("default_day", "1");


            // If the stored ringtone equals the system default URI, that value is written back, so
            // the key exists after the first run.
            defaultstr = Uri.parse(sharedPref.getString("ringtone_pref", Settings.System.DEFAULT_RINGTONE_URI.toString()));
            if (defaultstr.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
                sharedPref.edit().putString("ringtone_pref", Settings.System.DEFAULT_RINGTONE_URI.toString()).apply();

            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void onHandleIntent(Intent intent) {

        //--cargar preferencias---
        getPreferences();

        // The vibrator is fetched before LoadDatas because createNotify uses it for every matching
        // event.
        vibration = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        try {
            LoadDatas();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        SampleAlarmReceiver.completeWakefulIntent(intent);
    }


    //--notification ---

    private void createNotify(String titre, String ticker, @SuppressWarnings("SameParameterValue") String n, String s, Context context2) {
        NotificationManager mNotificationManager;

        // Taps open MainActivity; the stack-built PendingIntent further down replaces this one.
        Intent intent1 = new Intent(getBaseContext(), MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, 0);

        mNotificationManager = (NotificationManager) context2.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder;
        String NOTIFICATION_CHANNEL_ID = "channel-01";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            int importance = NotificationManager.IMPORTANCE_HIGH;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the channel's sound plays and the builder's is dropped, and a channel
                // keeps the sound it was made with: each ringtone gets a channel of its own.
                if (son) {
                    // With sound on, the id becomes "channel-01", a space and the ringtone URI.
                    // With sound off, every notification uses plain "channel-01", which is created
                    // without a sound.
                    NOTIFICATION_CHANNEL_ID = NOTIFICATION_CHANNEL_ID + " " + defaultstr;
                }
                // Create the Notification Channel
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel Name", importance);
                mChannel.setSound(son ? defaultstr : null, mChannel.getAudioAttributes());
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
        }

        mBuilder = new NotificationCompat.Builder(context2, NOTIFICATION_CHANNEL_ID);
        // The two builder chains differ only in setSound, which is what plays below API 26.
        if (son) {
            mBuilder.setContentTitle(n)
                    .setContentText(titre)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notif)
                    .setLargeIcon(icon)
                    .setContentInfo(s)
                    .setSubText(ticker)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setSound(defaultstr)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            mBuilder.setContentTitle(n)
                    .setContentText(titre)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notif)
                    .setLargeIcon(icon)
                    .setContentInfo(s)
                    .setSubText(ticker)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context2);
        stackBuilder.addNextIntent(intent1);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
        // 0 instead of keeping the old ones.
        mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // Every notification is posted with id 1, so each match replaces the previous one and only
        // the last match stays in the shade.
        mNotificationManager.notify(1, mBuilder.build());
        if (vibre) {
            // A repeat index of -1 plays the pattern once.
            vibration.vibrate(pattern, -1);
        }


    }


    //---- télécharger infos ---
    private void LoadDatas() throws IOException {

        Locale locale = Locale.getDefault();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", locale);


        nd_date = 0;

        // The feed address can be overridden by the system property bordeaux.feed; otherwise a
        // built-in address is used.
        String link = System.getProperty("bordeaux.feed", "http://data.bordeaux-metropole.fr/files.php?gid=489&format=6");

        HttpGet getRequest = new HttpGet(link);
        HttpClient client = new DefaultHttpClient();
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        String page = null;
        try {
            // A failed request is only logged and leaves page null. Objects.requireNonNull below
            // then throws a NullPointerException, the RuntimeException catch logs it, and nothing
            // is posted.
            page = client.execute(getRequest, responseHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shutting down the connection manager releases connections whether or not the request
        // succeeded.
        client.getConnectionManager().shutdown();

        Scanner scanner = null;
        try {
            scanner = new Scanner(Objects.requireNonNull(page));

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Any line containing four empty fields in a row is skipped.
                if (line.contains(";;;;")) {
                    continue;
                }
                // A limit of -1 keeps trailing empty fields. A line with fewer than four fields
                // throws an index exception, which the outer catch logs, and the remaining lines
                // are not read.
                String[] tokens = line.split(";", -1);

                String datemanif;
                try {
                    // Parsing and reformatting writes one-digit days and months with two digits,
                    // so they match the target date string; an unparsable field is kept as
                    // written.
                    datemanif = df.format(df.parse(tokens[1]));
                } catch (Throwable t) {
                    datemanif = tokens[1];
                }


                String h1 = tokens[2];
                String h2 = tokens[3];

                //  notification
                Calendar c = Calendar.getInstance();
                // The target day is today plus default_day; the default "1" means tomorrow,
                // compared as dd/MM/yyyy.
                c.add(Calendar.DATE, Integer.valueOf(default_day));

                // contains is used, so a date field that holds the target date among other text
                // also matches.
                if (datemanif.contains(df.format(c.getTime()))) {
                    // "journée" in either time field marks an all-day event. Otherwise the text
                    // runs from h1 to h2, and the event name in tokens[0] becomes the notification
                    // title.
                    if (h1.contains("journée") || h2.contains("journée")) {
                        createNotify(getResources().getString(R.string.app_name_about), getResources().getString(R.string.everyday), tokens[0], getResources().getString(R.string.jour_le) + " " + datemanif, this);
                    } else {
                        createNotify(getResources().getString(R.string.app_name_about), getResources().getString(R.string.heure_de2) + " " + h1 + " " + getResources().getString(R.string.heure_a) + " " + h2, tokens[0], getResources().getString(R.string.jour_le) + " " + datemanif, this);
                    }

                    ID_NOTIFICATION++;
                }

            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }

        }

    }

}

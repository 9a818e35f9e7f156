/*
 * Draws a home-screen list widget. onUpdate runs updateAppWidget for each widget id.
 * updateAppWidget formats the current time, binds the list to WidgetService_List through a
 * per-widget intent, sets the title and last-update text, and makes the title and the layout open
 * MainActivity. The three static strings are shared by every instance and are overwritten on each
 * update, so they hold only the latest run's values.
 */
package com.callaro.bordeaux;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.RemoteViews;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class NapplyWidget_List extends AppWidgetProvider {

	/**
	 * Today's date as dd/MM/yyyy; result holds the day and month name, and resultmaj holds the
	 * time shown as the last update.
	 */
	public static String dateaujourdhui;
	public static String result;
	public static String resultmaj;

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Installs a thread policy that watches this thread for violations but lets network access
        // through.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().permitNetwork().detectAll().build();

        StrictMode.setThreadPolicy(policy);

        // A VM policy built with no options turns off VM-wide checks set earlier in the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Both calls return the previous policy, which is dropped, so disk access stays allowed on
        // this thread from here on.
        StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();

        // there may be multiple widgets active, so update all of
        // them
        for (int i = 0; i < appWidgetIds.length; ++i) {

            // Each id gets its own remote adapter and click intent, so widgets never share rows or
            // extras.
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

 static void updateAppWidget(Context context,
                                AppWidgetManager appWidgetManager, int appWidgetId) {

        // One Date is formatted three ways so that all three strings describe the same instant; a
        // run at 14:05:09 sets resultmaj to 14:05:09.
        Date date = new Date();
        DateFormatSymbols symbols = new DateFormatSymbols();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", symbols);
        dateaujourdhui = dateFormat.format(date);

        dateFormat = new SimpleDateFormat("d MMMM", symbols);
        result = dateFormat.format(date);


        dateFormat = new SimpleDateFormat("HH:mm:ss", symbols);
        resultmaj = dateFormat.format(date);

        //dernière mise à jour du widget
        CharSequence widgetText2 = context.getString(R.string.widget_maj) + " " + resultmaj;

     // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.napply_widget_layout_list);

        //lancer le service
        Intent adapter = new Intent(context,
                WidgetService_List.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent.filterEquals ignores extras, so the intent's URI form is copied into its data to
        // make intents for different widget ids distinct; without it every widget would be bound
        // to the first adapter and its id.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(appWidgetId, R.id.listview_widget_2, adapter);

         //nom du widget
        views.setTextViewText(R.id.title_widget_2, context.getString(R.string.app_name_widget2b));
        views.setTextViewText(R.id.text_maj2, widgetText2);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

       //onclick

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id as request code gives each widget its own PendingIntent, with its own
        // extras.
        PendingIntent pendingActivity = PendingIntent.getActivity(context, appWidgetId, notificationIntent, 0);

        // The title and the whole layout share one PendingIntent, so a tap on either opens
        // MainActivity with this widget's id.
        views.setOnClickPendingIntent(R.id.title_widget_2, pendingActivity);

        views.setOnClickPendingIntent(R.id.LinearLayout_widget_2, pendingActivity);

        // Makes the list fetch its rows again, then pushes the views a second time because the
        // first update went out before the click intents were set.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listview_widget_2);
        appWidgetManager.updateAppWidget(appWidgetId, views);

}

}

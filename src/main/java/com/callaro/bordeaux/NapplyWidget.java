/*
 * Keeps a home-screen widget showing a dated title, an update time and a list filled through
 * WidgetService. onUpdate relaxes StrictMode and rebuilds each widget through updateAppWidget.
 * That method formats the current time, binds the remote list, pushes the views, adds click
 * handlers that open MainActivity, and asks the list to reload its data.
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
public class NapplyWidget extends AppWidgetProvider {
	public static final String EXTRA_STRING = "com.callaro.bordeaux.EXTRA_STRING";
	public static final String ACTION_TOAST = "com.callaro.bordeaux.ACTION_TOAST";
	/**
	 * Shared by every call to updateAppWidget; each call overwrites them with the current time.
	 */
	public static  String dateaujourdhui,result,resultmaj;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		// Detects every thread violation while permitting network access and disk reads and writes
		// on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().permitNetwork().detectAll().build();
		StrictMode.VmPolicy policy2 = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(policy2);
		StrictMode.allowThreadDiskReads ();        
		StrictMode.allowThreadDiskWrites ();  
		
		for (int appWidgetId : appWidgetIds )
		{
			updateAppWidget(context,appWidgetManager,appWidgetId);
		}
		
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
    static void updateAppWidget(Context context,AppWidgetManager appWidgetManager,int appWidgetId) {
		
    	Date today = new Date();
    	DateFormatSymbols symbols = new DateFormatSymbols(); 
    	SimpleDateFormat frdat = new SimpleDateFormat("dd/MM/yyyy",symbols);
    	dateaujourdhui = frdat.format(today);
    	SimpleDateFormat sdf_intermediaire = new SimpleDateFormat("d MMMM", symbols);
    	result = sdf_intermediaire.format(today);
    	SimpleDateFormat sdf_intermediaireml = new SimpleDateFormat("HH:mm:ss", symbols);
    	resultmaj = sdf_intermediaireml.format(today);
		RemoteViews wdesignRemote = new RemoteViews(context.getPackageName(),R.layout.napply_widget_layout);
		Intent intent = new Intent(context, WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Storing the intent as its own data URI makes intents for different widget ids compare as
		// unequal, since extras alone do not distinguish them.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		wdesignRemote.setRemoteAdapter(appWidgetId,R.id.listview_widget_1, intent);
		wdesignRemote.setTextViewText(R.id.title_widget, context.getString(R.string.previsions) + " " + result);
		wdesignRemote.setTextViewText(R.id.text_maj, context.getString(R.string.widget_maj) + " " + resultmaj);
		appWidgetManager.updateAppWidget(appWidgetId,wdesignRemote);
		Intent onClickIntent = new Intent(context,MainActivity.class);
		onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
		// Using the widget id as the request code gives each widget its own pending intent. With
		// flags 0, an existing matching intent is reused unchanged.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, onClickIntent,0);
		wdesignRemote.setOnClickPendingIntent(R.id.title_widget, pendingIntent);
		wdesignRemote.setOnClickPendingIntent(R.id.LinearLayout_widget_1, pendingIntent);
		// The second push carries the click handlers that were added after the first one.
		appWidgetManager.updateAppWidget(appWidgetId,wdesignRemote);
		// Makes the widget list fetch its rows again so they match the new header.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listview_widget_1);

	}
}

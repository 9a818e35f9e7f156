package com.callaro.bordeaux;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

/**
 * Configuration activity for the list widget. The host keeps the new widget only if this activity
 * returns RESULT_OK with its id.
 */
public class WidgetConfigure_List extends Activity {

    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle bundle) {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().permitNetwork().detectAll().build();

        StrictMode.setThreadPolicy(policy);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();

        super.onCreate(bundle);

        //Map the variable we working with to the ones passed in,
        //if not passed it the default to the default, which is an invalid id
        Bundle extra = getIntent().getExtras();
        if (extra != null) mAppWidgetId = extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        //If the id since we attempted to grab it from the bundle is still default, something went wrong, so we finish the activity
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // A cancelled result makes the host discard the widget being added.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        //Do work configuring the widget
        Context context = getApplicationContext();
        // The list widget is first drawn here, through NapplyWidget_List, before RESULT_OK is
        // returned.
        configureWidget(context);

        //Return RESULT_OK so we can finish
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The result must carry the same widget id the host sent in.
        setResult(RESULT_OK, intent);
        finish();
            }


    public void configureWidget(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        //Pass off to a previous class, since this is a configuration activity
        NapplyWidget_List.updateAppWidget(context, appWidgetManager, mAppWidgetId);

   }

}

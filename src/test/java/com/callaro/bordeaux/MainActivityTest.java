package com.callaro.bordeaux;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestFeed.idleUntil(() -> !activity.mySwipeRefreshLayout.isRefreshing());
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsUpcomingClosures() throws Exception {
        TestFeed.serve(TestFeed.HEADER,
                "Passé;" + TestFeed.day(-1) + ";10:00;11:00;totale",
                "Bateau;" + TestFeed.day(0) + ";21:00;06:00;totale",
                ";;;;",
                "Maintenance annuelle;" + TestFeed.day(3) + ";08:00;12:00;partielle");
        MainActivity activity = start();

        ListView list = activity.listview;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bateau", text(row, R.id.text_titre));
        assertEquals("Fermeture : totale", text(row, R.id.text_type));
        assertEquals("2 fermetures à venir", activity.textview_date.getText().toString());
    }
}

package com.callaro.bordeaux;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: does the launcher's part for MainActivity under Robolectric, with the
 * feed setting given on the command line, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = MainActivityTest.start();

        System.out.println(activity.collapsingToolbarLayout.getTitle());
        System.out.println(activity.textview_date.getText());
        System.out.println(activity.textview_update.getText());
        ListAdapter rows = activity.listview.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, activity.listview);
            System.out.println("- " + ((TextView) row.findViewById(R.id.text_titre)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.text_date)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.text_type)).getText());
        }
    }
}

/*
 * Opens MainActivity under Robolectric against a feed served by TestFeed. The tests check the list
 * of closures, the count and update lines, the tap dialog that adds a calendar event, swipe to
 * refresh, and the menu. start waits for the refresh spinner to stop, since the feed is read on
 * another thread, and every test that reads the list goes through it. Rows are built from the
 * adapter with getView, so they are read without the list being laid out.
 */
package com.callaro.bordeaux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test. The feed holds a past row, today's row, an all-empty row and a later
     * row. Tests that serve their own rows do so before start, so the app reads theirs instead.
     */
    @Before
    public void feed() throws Exception {
        TestFeed.serve(TestFeed.HEADER,
                "Passé;" + TestFeed.day(-1) + ";10:00;11:00;totale",
                "Bateau;" + TestFeed.day(0) + ";21:00;06:00;totale",
                ";;;;",
                "Maintenance annuelle;" + TestFeed.day(3) + ";08:00;12:00;partielle");
    }

    /**
     * Launcher also calls this to open the screen. The intent is the one a launcher sends, and
     * setup takes the activity through create, start and resume.
     */
    static MainActivity start() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Returns once refreshing ends or TestFeed's limit passes, so a test on a stuck feed fails
        // on its asserts instead of hanging.
        TestFeed.idleUntil(() -> !activity.mySwipeRefreshLayout.isRefreshing());
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        // A null convertView makes the adapter build a new row on each call.
        return activity.listview.getAdapter().getView(position, null, activity.listview);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // The drawable's shadow records the resource it was loaded from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String longDate(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        // Weekday name, day, month name and year in the default locale, the form the list and
        // dialog show.
        return new SimpleDateFormat("EEEE d MMMM yyyy").format(calendar.getTime());
    }

    private static AlertDialog tap(MainActivity activity, int position) {
        // Reset so that a row which opens no dialog yields null rather than an earlier tap's
        // dialog.
        ShadowAlertDialog.reset();
        ListView list = activity.listview;
        // The row's position is also passed as its id.
        list.performItemClick(row(activity, position), position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsClosuresFromTodayOn() throws Exception {
        MainActivity activity = start();

        assertEquals("Prochaines fermetures", activity.collapsingToolbarLayout.getTitle().toString());
        // Of the four data rows only today's and the later one are listed: yesterday's is before
        // today, and the all-empty row has no date.
        assertEquals(2, activity.listview.getAdapter().getCount());
        View today = row(activity, 0);
        assertEquals("Bateau", text(today, R.id.text_titre));
        assertEquals(longDate(0) + " de 21:00 à 06:00", text(today, R.id.text_date));
        assertEquals("Fermeture : totale", text(today, R.id.text_type));
        // A total closure gets the logo icon, a partial one the settings icon.
        assertEquals(R.drawable.ic_action_logo_widget_no_trans, image(today, R.id.imageView1));
        View maintenance = row(activity, 1);
        assertEquals("Maintenance annuelle", text(maintenance, R.id.text_titre));
        assertEquals(R.drawable.ic_action_setting, image(maintenance, R.id.imageView1));
        // The count line counts listed rows only, two here out of four.
        assertEquals("2 fermetures à venir", activity.textview_date.getText().toString());
        assertTrue(activity.textview_update.getText().toString().startsWith("Dernière mise à jour : "));
        assertEquals(View.VISIBLE, activity.textview_update.getVisibility());
    }

    @Test
    public void listHeightCountsEachRowAtTheListsWidth() {
        // The fake row is 600 px of text wrapping at the width it is measured with. At the list's
        // 300 px it takes two 20 px lines, so a height of 40 shows that rows are measured at the
        // list's width; measured unbounded, a row would give 20.
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), 0, new String[] {"long title"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new View(getContext()) {
                    // As a 600 px text: one 20 px line for every 300 px of width it is given.
                    @Override
                    protected void onMeasure(int width, int height) {
                        // An unspecified width counts as the full 600 px, otherwise the width is
                        // capped at 600. For example, 300 gives 600 / 300 = 2 lines, or 40 px.
                        int given = MeasureSpec.getMode(width) == MeasureSpec.UNSPECIFIED ? 600 : Math.min(600, MeasureSpec.getSize(width));
                        setMeasuredDimension(given, 20 * (600 / given));
                    }
                };
            }
        });
        // Lays the list out 300 px wide so it has a width to hand to its rows.
        list.layout(0, 0, 300, 100);

        MainActivity.setListViewHeightBasedOnChildren(list);
        assertEquals(40, list.getLayoutParams().height);
    }

    @Test
    public void rowsWithEmptyLastFieldsAreListedWithTheRowsAfterThem() throws Exception {
        // A row whose last field is empty must still be listed, and Cargo after it must be listed
        // too.
        TestFeed.serve(TestFeed.HEADER,
                "Bateau;" + TestFeed.day(1) + ";21:00;06:00;",
                "Cargo;" + TestFeed.day(2) + ";21:00;06:00;totale");
        MainActivity activity = start();

        assertEquals(2, activity.listview.getAdapter().getCount());
        // The empty detail leaves the label with nothing after it.
        assertEquals("Fermeture : ", text(row(activity, 0), R.id.text_type));
        assertEquals("Cargo", text(row(activity, 1), R.id.text_titre));
    }

    @Test
    public void countLineIsSingularBelowTwoRows() throws Exception {
        TestFeed.serve(TestFeed.HEADER, "Bateau;" + TestFeed.day(2) + ";21:00;06:00;totale");
        // The word stays singular for one, and, as the unreadable-feed test shows, for zero.
        assertEquals("1 fermeture à venir", start().textview_date.getText().toString());
    }

    @Test
    public void unreadableFeedStillOpensTheScreen() throws Exception {
        // The feed points at a port where nothing listens, so the read fails.
        TestFeed.down();
        MainActivity activity = start();

        assertEquals("0 fermeture à venir", activity.textview_date.getText().toString());
        // Even on failure the spinner must be stopped, or start would wait out its whole limit.
        assertFalse(activity.mySwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void swipeToRefreshReloadsTheList() throws Exception {
        MainActivity activity = start();
        // New rows are served after the first load, so a refreshed list differs: one Cargo row in
        // place of two rows.
        TestFeed.serve(TestFeed.HEADER, "Cargo;" + TestFeed.day(1) + ";09:00;10:00;totale");

        // What the layout calls once the user's swipe has pulled the spinner far enough; under
        // Robolectric its spinner animation does not end by itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.mySwipeRefreshLayout)).onRefresh();
        // The refresh turns the spinner on at once, before the feed has been read.
        assertTrue(activity.mySwipeRefreshLayout.isRefreshing());
        TestFeed.idleUntil(() -> !activity.mySwipeRefreshLayout.isRefreshing());

        assertEquals(1, activity.listview.getAdapter().getCount());
        assertEquals("Cargo", text(row(activity, 0), R.id.text_titre));
    }

    @Test
    public void okOnTheDialogOpensTheCalendarWithTheClosure() throws Exception {
        MainActivity activity = start();
        // Row 0 is today's Bateau from the before-each feed.
        AlertDialog dialog = tap(activity, 0);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Bateau " + longDate(0) + " de 21:00 à 06:00"));

        // OK starts the insert-event activity; the looper is idled so the click's work runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        // The event title joins the closure's name and its type line.
        assertEquals("Bateau Fermeture : totale", insert.getStringExtra("title"));
        assertEquals("Bordeaux", insert.getStringExtra("eventLocation"));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(insert.getLongExtra("beginTime", 0));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(insert.getLongExtra("endTime", 0));
        // The start is today at the closure's opening time.
        assertEquals(TestFeed.day(0) + " 21:00", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(begin.getTime()));
        // Evening to morning: the closure ends the next day.
        assertEquals(TestFeed.day(1) + " 06:00", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(end.getTime()));
    }

    @Test
    public void cancelClosesTheDialog() throws Exception {
        MainActivity activity = start();
        // Row 1 is the later Maintenance annuelle row.
        AlertDialog dialog = tap(activity, 1);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Cancel starts no activity, so the calendar is never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rowsWithoutAKnownDateOpenNoDialog() throws Exception {
        // Rows dated "?" or "Date inconnue" are listed, but tapping one opens no dialog.
        TestFeed.serve(TestFeed.HEADER,
                "Bateau;" + TestFeed.day(1) + ";21:00;06:00;totale",
                "Cargo;?;21:00;06:00;totale",
                "Voilier;Date inconnue;21:00;06:00;totale");
        MainActivity activity = start();
        assertEquals(3, activity.listview.getAdapter().getCount());

        assertNull(tap(activity, 1));
        assertNull(tap(activity, 2));
    }

    @Test
    public void menuOpensAboutAndSettings() throws Exception {
        MainActivity activity = start();

        // performIdentifierAction runs the item as if it were chosen from the menu.
        activity.toolbarActivity.getMenu().performIdentifierAction(R.id.item_about, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(about_main.class.getName(), about.getComponent().getClassName());
        about_main aboutScreen = Robolectric.buildActivity(about_main.class, about).setup().get();
        // The content view's first child is the layout's root, and that root's first child is the
        // title text.
        ViewGroup aboutLayout = (ViewGroup) ((ViewGroup) aboutScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Fermetures Bordeaux", ((TextView) aboutLayout.getChildAt(0)).getText().toString());

        activity.toolbarActivity.getMenu().performIdentifierAction(R.id.item_config, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(preferences.class.getName(), settings.getComponent().getClassName());
        preferences settingsScreen = Robolectric.buildActivity(preferences.class, settings).setup().get();
        // Six preferences, the ones PreferencesTest works with.
        assertEquals(6, settingsScreen.getPreferenceScreen().getPreferenceCount());
    }
}

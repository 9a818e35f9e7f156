/*
 * Exercises the two home-screen widgets, today's closures and upcoming ones, without a real host.
 * configure binds an id to a provider in the shadow widget manager and starts that widget's
 * configure screen as a host would. rows builds a service's RemoteViews factory and inflates each
 * row it gives. Each kind of widget has a provider, a configure screen and a list service, and the
 * tests check both kinds in turn. Drawn widgets are read back from the shadow manager by id, and a
 * click on them must start MainActivity.
 */
package com.callaro.bordeaux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager keeps the bound ids and the views last set for each.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** What the host does when a widget is added: binds an id, then starts the configure screen. */
    private ShadowActivity configure(Class<? extends Activity> screen, Class<? extends AppWidgetProvider> provider, int id) {
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup runs the configure screen up to resume; the tests expect it to have set its result
        // and drawn the widget by then.
        return shadowOf(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** The rows that the host's list gets from the service's factory after a data change. */
    private List<View> rows(Class<? extends RemoteViewsService> service) {
        // The factory is asked for as the host's list would ask, with an intent naming the service
        // and carrying a widget id.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        factory.onCreate();
        // Called after onCreate, as a host does, before any rows are asked for.
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is applied into a throwaway parent so its texts and images can be
            // read as ordinary views.
            rows.add(factory.getViewAt(i).apply(app, new FrameLayout(app)));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String today() {
        // Day and month name, the form the today widget puts in its title.
        return new SimpleDateFormat("d MMMM").format(new Date());
    }

    /** The widget drawn for that id: title, update time, remote list, and a tap opens the main screen. */
    private void assertDrawn(int id, int title, String titleText, int updated, int list, int tapped) {
        // The view the manager last received for this id.
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(titleText, text(widget, title));
        assertTrue(text(widget, updated).startsWith("Mise à jour : "));
        // An adapter on the list shows the remote list was bound to its service.
        assertTrue(((ListView) widget.findViewById(list)).getAdapter() != null);

        // The tapped view differs by widget: the title on the today widget, the root layout on the
        // upcoming one.
        widget.findViewById(tapped).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts the activity from the application, so the application's shadow records
        // it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void todayWidgetIsConfiguredDrawnAndOpensTheMainScreen() throws Exception {
        TestFeed.serve(TestFeed.HEADER);
        // Id 7 is bound to the today provider before its configure screen starts.
        ShadowActivity configured = configure(WidgetConfigure.class, NapplyWidget.class, 7);

        assertEquals(Activity.RESULT_OK, configured.getResultCode());
        // The result must carry the same id back as the intent brought in.
        assertEquals(7, configured.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertDrawn(7, R.id.title_widget, "Fermetures du " + today(), R.id.text_maj, R.id.listview_widget_1, R.id.title_widget);
    }

    @Test
    public void configureScreensWithoutAnIdCancel() {
        // With no widget id in the intent, each screen must cancel and finish at once.
        for (Class<? extends Activity> screen : new Class[] {WidgetConfigure.class, WidgetConfigure_List.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void todayWidgetListsTodaysClosures() throws Exception {
        // Two closures today and one tomorrow: only today's two are listed, in feed order.
        TestFeed.serve(TestFeed.HEADER,
                "Maintenance annuelle;" + TestFeed.day(0) + ";08:00;12:00;partielle",
                "Bateau;" + TestFeed.day(0) + ";21:00;06:00;totale",
                "Cargo;" + TestFeed.day(1) + ";21:00;06:00;totale");

        List<View> rows = rows(WidgetService.class);

        assertEquals(2, rows.size());
        assertEquals("Maintenance annuelle", text(rows.get(0), R.id.text_titre_widget));
        // The today widget shows the times without a date.
        assertEquals("Fermeture de 08:00 à 12:00", text(rows.get(0), R.id.text_date_widget));
        assertEquals("Fermeture : partielle", text(rows.get(0), R.id.text_heures_widget));
        // Partial gets the settings icon, total the logo, as on the main screen.
        assertEquals(R.drawable.ic_action_setting, image(rows.get(0), R.id.ImageLogoPrincipal));
        assertEquals(R.drawable.ic_action_logo_widget_no_trans, image(rows.get(1), R.id.ImageLogoPrincipal));
    }

    @Test
    public void todayWidgetWithoutClosuresTodayShowsTheNoneRow() throws Exception {
        // Only tomorrow's closure, so the today list has one placeholder row with its own title
        // view and the info icon.
        TestFeed.serve(TestFeed.HEADER, "Cargo;" + TestFeed.day(1) + ";21:00;06:00;totale");

        List<View> rows = rows(WidgetService.class);

        assertEquals(1, rows.size());
        assertEquals("Aucune fermeture aujourd'hui", text(rows.get(0), R.id.text_titre_widget_aucun));
        assertEquals(R.drawable.ic_action_info, image(rows.get(0), R.id.ImageLogoPrincipal));
    }

    @Test
    public void rowsWithEmptyLastFieldsAreListedByEachWidget() throws Exception {
        // Bateau is today with an empty detail, Péniche is tomorrow with empty times and detail,
        // and Cargo is in two days. Today's list takes only Bateau, the upcoming list the other
        // two.
        TestFeed.serve(TestFeed.HEADER,
                "Bateau;" + TestFeed.day(0) + ";21:00;06:00;",
                "Péniche;" + TestFeed.day(1) + ";;;",
                "Cargo;" + TestFeed.day(2) + ";21:00;06:00;totale");

        List<View> today = rows(WidgetService.class);
        assertEquals(1, today.size());
        assertEquals("Bateau", text(today.get(0), R.id.text_titre_widget));
        assertEquals("Fermeture : ", text(today.get(0), R.id.text_heures_widget));
        List<View> upcoming = rows(WidgetService_List.class);
        assertEquals(2, upcoming.size());
        assertEquals("Péniche", text(upcoming.get(0), R.id.text_titre_widget_list));
        assertEquals("Cargo", text(upcoming.get(1), R.id.text_titre_widget_list));
    }

    @Test
    public void unreadableFeedGivesEachWidgetItsErrorRow() throws Exception {
        // Nothing listens, so each factory's first row is the error row, each widget with its own
        // error icon.
        TestFeed.down();

        View today = rows(WidgetService.class).get(0);
        assertEquals("Erreur de chargement", text(today, R.id.text_titre_widget));
        assertEquals(R.drawable.ic_action_error_sync, image(today, R.id.ImageLogoPrincipal));
        View upcoming = rows(WidgetService_List.class).get(0);
        assertEquals("Erreur de chargement", text(upcoming, R.id.text_titre_widget_list));
        assertEquals(R.drawable.ic_action_error_sync_green, image(upcoming, R.id.ImageLogoPrincipal_list));
    }

    @Test
    public void upcomingWidgetIsConfiguredDrawnAndOpensTheMainScreen() throws Exception {
        TestFeed.serve(TestFeed.HEADER);
        ShadowActivity configured = configure(WidgetConfigure_List.class, NapplyWidget_List.class, 8);

        assertEquals(Activity.RESULT_OK, configured.getResultCode());
        assertEquals(8, configured.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The upcoming widget has its own ids for title, update line and list, and its root layout
        // takes the tap.
        assertDrawn(8, R.id.title_widget_2, "Prochaines fermetures", R.id.text_maj2, R.id.listview_widget_2, R.id.LinearLayout_widget_2);
    }

    @Test
    public void upcomingWidgetListsClosuresAfterTodayWithTheirDates() throws Exception {
        // The upcoming list skips today's Bateau and lists the later rows with their dates, Cargo
        // three days on included.
        TestFeed.serve(TestFeed.HEADER,
                "Bateau;" + TestFeed.day(0) + ";21:00;06:00;totale",
                "Maintenance annuelle;" + TestFeed.day(1) + ";08:00;12:00;partielle",
                "Cargo;" + TestFeed.day(3) + ";21:00;06:00;totale");

        List<View> rows = rows(WidgetService_List.class);

        assertEquals(2, rows.size());
        assertEquals("Maintenance annuelle", text(rows.get(0), R.id.text_titre_widget_list));
        // Unlike the today widget, the date comes first, then the times.
        assertEquals("Le " + TestFeed.day(1) + " de 08:00 à 12:00", text(rows.get(0), R.id.text_date_widget_list));
        assertEquals("Fermeture : partielle", text(rows.get(0), R.id.text_heures_widget_list));
        assertEquals(R.drawable.ic_action_settings_green, image(rows.get(0), R.id.ImageLogoPrincipal_list));
        assertEquals("Cargo", text(rows.get(1), R.id.text_titre_widget_list));
        assertEquals(R.drawable.ic_action_logo_widget_no_trans_2, image(rows.get(1), R.id.ImageLogoPrincipal_list));
    }

    @Test
    public void updateReachesEveryWidgetOfAProvider() throws Exception {
        TestFeed.serve(TestFeed.HEADER);
        // Each entry holds a provider class, the ids bound to it, its title view id and the title
        // text expected.
        Object[][] providers = {
                {NapplyWidget.class, new int[] {20, 21, 22}, R.id.title_widget, "Fermetures du " + today()},
                {NapplyWidget_List.class, new int[] {30, 31, 32}, R.id.title_widget_2, "Prochaines fermetures"}};
        for (Object[] provider : providers) {
            ComponentName component = new ComponentName(app, (Class<?>) provider[0]);
            int[] ids = (int[]) provider[1];
            for (int id : ids) {
                // All ids are bound before the update so the manager records a view for each one.
                shadowOf(manager).bindAppWidgetId(id, component);
            }
            // As Android delivers the update broadcast to that provider alone.
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            ((AppWidgetProvider) ((Class<?>) provider[0]).getConstructor().newInstance()).onReceive(app, update);

            for (int id : ids) {
                // Every id, not only the first, must show the provider's title.
                assertEquals(provider[3], text(shadowOf(manager).getViewFor(id), (Integer) provider[2]));
            }
        }
    }
}

/*
 * Checks the connection widget of the app. The provider builds each widget's views and schedules
 * one periodic job per widget, with job id widget id + 1259. The configure activity stores a
 * frequency in the widget's own preferences and reschedules that widget's job. Refresh broadcasts
 * reschedule one widget or all of them, a delete cancels the job, and the list service shows saved
 * connections and shows more after the update job runs.
 */
package org.quateza.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quateza.gallery.activities.ConfigureWidgetActivity;
import org.quateza.gallery.models.Connection;
import org.quateza.gallery.widgets.ConnectionWidgetProvider;
import org.quateza.gallery.widgets.ConnectionWidgetService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context context;
    private JobScheduler jobs;
    private ShadowAppWidgetManager widgets;

    @Before
    public void widgetHost() {
        context = RuntimeEnvironment.getApplication();
        jobs = context.getSystemService(JobScheduler.class);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    private long period(int widgetId) {
        // getPendingJob returns null for a widget with no job, so this throws for a cancelled
        // widget; the delete test checks for null instead.
        return jobs.getPendingJob(widgetId + 1259).getIntervalMillis();
    }

    private void setFrequency(int widgetId, String seconds) {
        // Each widget has its own preferences file, "<package>_widget-<id>", and the frequency is
        // stored as text in seconds, e.g. "1800" becomes 1800000 ms.
        context.getSharedPreferences(context.getPackageName() + "_widget-" + widgetId, 0).edit()
                .putString("widget:update_frequency", seconds).commit();
    }

    @Test
    public void updateBuildsEachWidgetAndSchedulesItsJobAtTheConfiguredFrequency() {
        int[] ids = widgets.createWidgets(ConnectionWidgetProvider.class, R.layout.widget_connections, 2);

        View view = widgets.getViewFor(ids[0]);
        assertTrue(view.findViewById(R.id.widget_list) instanceof ListView);
        assertEquals("Refresh", ((Button) view.findViewById(R.id.widget_refresh)).getText().toString());
        for (int button : new int[]{R.id.widget_refresh, R.id.widget_configure, R.id.widget_open_app,
                R.id.widget_title, R.id.widget_add_new, R.id.widget_get_pro}) {
            assertTrue(view.findViewById(button).hasOnClickListeners());
        }
        // With no frequency stored, each job runs every 86400000 ms, which is 24 hours.
        assertEquals(86400000L, period(ids[0]));
        assertEquals(86400000L, period(ids[1]));

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
        ConfigureWidgetActivity activity = Robolectric.buildActivity(ConfigureWidgetActivity.class, configure).setup().get();
        ((EditText) activity.findViewById(R.id.widget_frequency)).setText("900");
        activity.findViewById(R.id.widget_save).performClick();

        // 900 s gives 900000 ms for the configured widget, while the other one keeps the default.
        assertEquals(900000L, period(ids[0]));
        assertEquals(86400000L, period(ids[1]));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // As the AppWidget contract requires, the activity finishes with RESULT_OK and sends the
        // widget id back.
        assertEquals(ids[0], shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void refreshReschedulesOneOrAllWidgetsAndDeleteCancels() {
        int[] ids = widgets.createWidgets(ConnectionWidgetProvider.class, R.layout.widget_connections, 2);
        setFrequency(ids[0], "1800");
        setFrequency(ids[1], "1800");
        ConnectionWidgetProvider provider = new ConnectionWidgetProvider();

        // A refresh naming one widget reschedules only that one, so ids[0] keeps its default
        // interval although its stored frequency is 1800.
        provider.onReceive(context, new Intent(ConnectionWidgetProvider.refreshAction).putExtra("appWidgetId", ids[1]));
        assertEquals(86400000L, period(ids[0]));
        assertEquals(1800000L, period(ids[1]));

        // With no widget id, every widget is rescheduled from its own stored frequency.
        provider.onReceive(context, new Intent(ConnectionWidgetProvider.refreshAction));
        assertEquals(1800000L, period(ids[0]));

        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        assertNull(jobs.getPendingJob(ids[0] + 1259));
        assertEquals(1800000L, period(ids[1]));
    }

    @Test
    public void listShowsSavedConnectionsWithTheirTerminalAddressAndTheJobRefreshesIt() throws Exception {
        new Connection(UUID.randomUUID(), "rarely", "tester@rarely", 1).save(context);
        new Connection(UUID.randomUUID(), "often", "tester@often", 7).save(context);
        Intent list = new Intent(context, ConnectionWidgetService.class).putExtra("appWidgetId", 5);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ConnectionWidgetService.class)
                .create().get().onGetViewFactory(list);
        factory.onCreate();

        // Row 0 is "often", though it was saved after "rarely", so rows do not follow the order in
        // which connections were saved.
        assertEquals(2, factory.getCount());
        RemoteViews rowViews = factory.getViewAt(0);
        // The flag marks the row as a collection child, the case in which apply stores the click
        // as a fill-in response that can be read back below.
        rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        TextView row = (TextView) rowViews.apply(context, new FrameLayout(context));
        assertEquals("often", row.getText().toString());
        Intent fillIn = ((RemoteViews.RemoteResponse) row.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(row).first;
        assertEquals(Uri.parse("ssh://tester@often"), fillIn.getData());

        new Connection(UUID.randomUUID(), "new", "tester@new", 0).save(context);
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("widget_id", 5);
        JobParameters parameters = new JobParameters(null, null, 5 + 1259, extras, null, null, 0, false, false, false, null, null, null);
        // onStartJob returns false, which by the JobService contract means the job has no work
        // left running.
        assertFalse(Robolectric.buildService(ConnectionWidgetProvider.WidgetUpdateJob.class).create().get().onStartJob(parameters));
        // The factory re-reads saved connections only here, so it now sees all three.
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
    }
}

/*
 * Drives a home-screen widget whose list is filled by ConnectionWidgetService and whose buttons
 * open activities or send a refresh broadcast back to this provider. On each system update, every
 * widget gets its RemoteViews built and then a periodic job registered. The refresh broadcast and
 * WidgetUpdateJob both end in notifyAppWidgetViewDataChanged, which makes the list reload its
 * items. Job ids are the widget id plus 1259, so scheduling and cancelling on deletion must use
 * the same formula.
 */
package org.quateza.gallery.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.RemoteViews;

import com.sonelli.Logger;

import org.quateza.gallery.activities.AddressBookActivity;
import org.quateza.gallery.activities.ConfigureWidgetActivity;
import org.quateza.gallery.activities.MainActivity;
import org.quateza.gallery.activities.ManageConnectionActivity;
import org.quateza.gallery.activities.PurchaseActivity;
import org.quateza.gallery.activities.TerminalEmulatorActivity;

public class ConnectionWidgetProvider extends AppWidgetProvider {

    /**
     * Tag for every log line written by the provider and by WidgetUpdateJob.
     */
    public static String logTag = "ConnectionWidget";

    /**
     * Custom broadcast action: onReceive treats it as a request to reload one widget, named by its
     * extra, or all of them.
     */
    public static String refreshAction = "org.quateza.gallery.widget.action.REFRESH";

    /**
     * Construct the RemoteViews object for the widget and its list
     */
    @SuppressLint("NewApi")
    public final RemoteViews buildWidgetViews(final Context context, final int widgetId) {
        Logger.debug(logTag, "Building widget id: " + widgetId);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131493059);
        final Intent listIntent = new Intent(context, ConnectionWidgetService.class);
        listIntent.setData(Uri.parse("update://" + widgetId));
        // The factory reads the widget id from this extra.
        listIntent.putExtra("appWidgetId", widgetId);
        // API 14 and later take the two-argument form; older devices also need the widget id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews.setRemoteAdapter(2131296833, listIntent);
        }
        else {
            remoteViews.setRemoteAdapter(widgetId, 2131296833, listIntent);
        }
        // Each list item fills in this template; the time-stamped action makes the intent differ
        // from earlier builds, so FLAG_UPDATE_CURRENT does not hand back an older PendingIntent.
        final Intent clickIntentTemplate = new Intent(context, TerminalEmulatorActivity.class);
        clickIntentTemplate.setAction("do-not-cache" + System.currentTimeMillis());
        // NEW_TASK with MULTIPLE_TASK starts a fresh task on each tap instead of bringing an
        // existing one forward.
        clickIntentTemplate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Every PendingIntent here uses the current time, cut to an int, as its request code.
        final PendingIntent clickPendingIntentTemplate = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(2131296833, clickPendingIntentTemplate);
        // The refresh button broadcasts to this class, and onReceive turns that into
        // scheduleWidgetUpdate for this id.
        final Intent refreshIntent = new Intent(context, ConnectionWidgetProvider.class);
        refreshIntent.setAction(ConnectionWidgetProvider.refreshAction);
        refreshIntent.putExtra("appWidgetId", widgetId);
        final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(2131296836, refreshPendingIntent);
        final Intent configIntent = new Intent(context, ConfigureWidgetActivity.class);
        configIntent.putExtra("appWidgetId", widgetId);
        final PendingIntent configPendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(2131296827, configPendingIntent);
        final Intent mainIntent = new Intent(context, MainActivity.class);
        final PendingIntent mainPendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The same main-screen PendingIntent is bound to two views.
        remoteViews.setOnClickPendingIntent(2131296837, mainPendingIntent);
        remoteViews.setOnClickPendingIntent(2131296832, mainPendingIntent);
        // getActivities builds a back stack with ManageConnectionActivity on top of
        // AddressBookActivity, so Back from it lands in the address book.
        final Intent[] addNewIntents = { new Intent(context, AddressBookActivity.class), new Intent(context, ManageConnectionActivity.class) };
        final PendingIntent addNewPendingIntent = PendingIntent.getActivities(context, (int)System.currentTimeMillis(), addNewIntents, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(2131296826, addNewPendingIntent);
        final Intent getProIntent = new Intent(context, PurchaseActivity.class);
        final PendingIntent getProPendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), getProIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(2131296835, getProPendingIntent);
        return remoteViews;
    }

    /**
     * Refresh this widget's data and create a job to periodically update it
     */
    public void scheduleWidgetUpdate(final Context context, final int widgetId) {
        Logger.debug(logTag, "Updating JuiceSSH widget " + widgetId);
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Notifying first makes the list reload at once; the job only covers later refreshes.
        if (null != widgetManager) {
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, 2131296833);
        }
        // Each widget has its own preferences file, package name plus "_widget-" plus the id,
        // holding the period in seconds as a string.
        final SharedPreferences config = context.getSharedPreferences(context.getPackageName() + "_widget-" + widgetId, Context.MODE_PRIVATE);
        // The default 86400 seconds is one day; a stored value that is not a number throws
        // NumberFormatException here.
        final long widgetUpdateFrequency = Long.parseLong(config.getString("widget:update_frequency", "86400"));
        final PersistableBundle extras = new PersistableBundle();
        extras.putInt("widget_id", widgetId);
        Logger.debug(ConnectionWidgetProvider.logTag, String.format("Scheduling an update to JuiceSSH widget %d every %d seconds", widgetId, widgetUpdateFrequency));
        final JobScheduler jobScheduler = (JobScheduler)context.getSystemService("jobscheduler");
        // Widget 42 gives job id 1301. The period is in milliseconds, so 86400 s becomes
        // 86,400,000 ms. Scheduling an id that already exists replaces the old job, so repeated
        // refreshes do not stack, and setPersisted keeps the job across reboots.
        final JobInfo job = new JobInfo.Builder(widgetId + 1259, new ComponentName(context, WidgetUpdateJob.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).setPeriodic(widgetUpdateFrequency * 1000L).setPersisted(true).setExtras(extras).build();
        jobScheduler.schedule(job);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cancels with the same id offset used in scheduleWidgetUpdate, so a deleted widget's job
        // stops firing.
        for (final int widgetId : appWidgetIds) {
            final JobScheduler jobScheduler = (JobScheduler)context.getSystemService("jobscheduler");
            jobScheduler.cancel(widgetId + 1259);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null != intent.getAction() && intent.getAction().equals(ConnectionWidgetProvider.refreshAction)) {
            final Bundle extras = intent.getExtras();
            if (null != extras) {
                // 0 is the fallback when the extra is absent, and such a broadcast is ignored.
                final int widgetId = extras.getInt("appWidgetId", 0);
                if (widgetId != 0) {
                    this.scheduleWidgetUpdate(context, widgetId);
                }
            }
            else {
                // With no extras at all, every widget placed from this provider is refreshed.
                final ComponentName thisWidget = new ComponentName(context, ConnectionWidgetProvider.class);
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (final int appWidgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
                    this.scheduleWidgetUpdate(context, appWidgetId);
                }
            }
        }
        else {
            // Other broadcasts go to the base class, which dispatches them to onUpdate and
            // onDeleted.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (final int widgetId : appWidgetIds) {
            // The views must be built and set before the update is scheduled, since the notify
            // there reloads the adapter these views attach.
            appWidgetManager.updateAppWidget(widgetId, this.buildWidgetViews(context, widgetId));
            this.scheduleWidgetUpdate(context, widgetId);
        }
    }

    /**
     * Runs on each period of the job from scheduleWidgetUpdate, reading the widget id from the job
     * extras.
     */
    public static class WidgetUpdateJob extends JobService
    {

        @Override
        public boolean onStartJob(final JobParameters startJobParams) {
            final PersistableBundle extras = startJobParams.getExtras();
            if (startJobParams == null) {
                Logger.warn(ConnectionWidgetProvider.logTag, "Attempted a period update of a widget, but no widget id was passed");
                return false;
            }
            final int widgetId = extras.getInt("widget_id");
            if (widgetId < 0) {
                Logger.warn(ConnectionWidgetProvider.logTag, "Attempted a period update of a widget, but an invalid widget id was passed");
                return false;
            }
            Logger.debug(ConnectionWidgetProvider.logTag, "Performing peridic update to JuiceSSH widget " + widgetId);
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            if (null != widgetManager) {
                // Triggers the list factory to reload this widget's items.
                widgetManager.notifyAppWidgetViewDataChanged(widgetId, 2131296833);
            }
            // Returning false tells JobScheduler the work finished synchronously.
            return false;
        }

        @Override
        public boolean onStopJob(final JobParameters params) {
            // False means the job is not retried when the system stops it early.
            return false;
        }
    }
}

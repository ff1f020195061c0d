/*
 * Supplies the rows of a home-screen widget's list. The saved connections are reloaded when the
 * host creates the factory and again on each data-set change. Each row is a RemoteViews that shows
 * the nickname and carries a fill-in intent whose data is the connection's address. Row ids are
 * plain positions, so the host cannot follow a row across reloads.
 */
package com.sonelli;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.quateza.gallery.R;
import org.quateza.gallery.models.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget's list: one row per saved connection, whose click fills the terminal template with
 * the connection's address.
 */
public class ConnectionWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private List<Connection> connections = new ArrayList<>();

    public ConnectionWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        connections = Connection.all(context);
    }

    @Override
    public void onDataSetChanged() {
        connections = Connection.all(context);
    }

    @Override
    public void onDestroy() {
        // After this, getCount reports zero until onCreate runs again.
        connections.clear();
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Connection connection = connections.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
        row.setTextViewText(R.id.widget_row, connection.nickname);
        row.setOnClickFillInIntent(R.id.widget_row, new Intent().setData(connection.getUri()));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // A position is not stable across reloads, which matches hasStableIds returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}

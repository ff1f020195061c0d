/*
 * Supplies the widget list, giving each request a ConnectionWidgetViewsFactory built from the
 * application context and the widget's intent.
 */
package org.quateza.gallery.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.sonelli.ConnectionWidgetViewsFactory;

public class ConnectionWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new ConnectionWidgetViewsFactory(this.getApplicationContext(), intent);
    }
}

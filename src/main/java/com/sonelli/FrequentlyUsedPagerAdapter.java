/*
 * Splits the saved connections into pages of perPage rows for a ViewPager, in the order
 * Connection.all returns them. refresh reloads the list, notifies the pager and jumps to the first
 * page. Because getItemPosition answers POSITION_NONE, every existing page is then dropped and
 * rebuilt. Each row is a TextView whose click starts TerminalEmulatorActivity with the
 * connection's address as its data.
 */
package com.sonelli;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.widget.PagerAdapter;
import com.android.internal.widget.ViewPager;

import org.quateza.gallery.activities.TerminalEmulatorActivity;
import org.quateza.gallery.models.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of saved connections, most used first, a fixed number to a page. Tapping one opens the
 * terminal for it. The list is read on {@link #refresh()}.
 */
public class FrequentlyUsedPagerAdapter extends PagerAdapter {
    private static final int ROW_HEIGHT_DP = 48;

    private final Activity activity;
    private final ViewPager pager;
    private final int perPage;
    private List<Connection> connections = new ArrayList<>();

    public FrequentlyUsedPagerAdapter(Activity activity, ViewPager pager, int perPage) {
        this.activity = activity;
        this.pager = pager;
        this.perPage = perPage;
    }

    public void refresh() {
        connections = Connection.all(activity);
        notifyDataSetChanged();
        pager.setCurrentItem(0);
    }

    /**
     * The height in pixels that one full page of rows needs.
     */
    public int getPageHeight() {
        // Converts dp to pixels: perPage 4 at density 2.0 gives 4 × 48 × 2 = 384.
        return Math.round(perPage * ROW_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // Ceiling division, so a partial last page still counts: 7 connections at 3 per page give
        // (7 + 2) / 3 = 3 pages, and no connections give 0. perPage must be above zero.
        return (connections.size() + perPage - 1) / perPage;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // In the example above each row is 384 / 4 = 96 px, and the text is indented by a third of
        // that, 32 px.
        int rowHeight = getPageHeight() / perPage;
        // The last page of 7 connections at 3 per page holds only index 6, since the bound is
        // min(7, 9).
        for (int i = position * perPage; i < Math.min(connections.size(), (position + 1) * perPage); i++) {
            // final so the click listener captures this row's connection.
            final Connection connection = connections.get(i);
            TextView row = new TextView(activity);
            row.setText(connection.nickname);
            row.setPadding(rowHeight / 3, 0, 0, 0);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, TerminalEmulatorActivity.class)
                            .setData(connection.getUri()));
                }
            });
            page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after each refresh.
        return POSITION_NONE;
    }
}

package org.quateza.gallery.views;

import android.content.Context;
import android.view.MotionEvent;

import com.android.internal.widget.ViewPager;

/**
 * A pager that lives inside a list: while it is touched, the list does not take the touches for
 * its own scrolling, so sideways swipes page.
 */
public class ListviewSafeViewPager extends ViewPager {

    public ListviewSafeViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }
}

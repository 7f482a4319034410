/*
 * ScrollView whose scrolling can be turned off. While disabled, it neither intercepts its
 * children's touches nor handles touches itself, so it stays still and the children still receive
 * their events.
 */
package org.zalronia.fangewords.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, while the word-list card is expanded.
 */
public class MyScroller extends ScrollView {

    private boolean mScrollingEnabled = true;

    public MyScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuiting means the super method is never called while scrolling is disabled, so
        // the ScrollView does not see the start of a drag.
        return mScrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollingEnabled && super.onTouchEvent(ev);
    }
}

// Stand-in for the swipe layout library (com.daimajia.swipe): a row whose surface (the last child) follows a
// sideways drag and uncovers the bottom views registered with addDrag, written for this project.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right, Top, Bottom }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);
        void onOpen(SwipeLayout layout);
        void onStartClose(SwipeLayout layout);
        void onClose(SwipeLayout layout);
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);
        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private int offset, startOffset;
    private float downX, downY;
    private boolean dragging;
    private VelocityTracker tracker;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        place();
    }

    public void addDrag(DragEdge edge, View child) {
        bottomViews.put(edge, child);
        place();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Moves the surface to this left offset in px (0 closes the row). */
    public void setDragDistance(int distance) {
        moveTo(distance);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    // Surface at the current offset; PullOut keeps each side view against the surface's edge, LayDown
    // leaves it under the surface.
    private void place() {
        View surface = getSurfaceView();
        if (surface == null) return;
        surface.setTranslationX(offset);
        boolean pull = showMode == ShowMode.PullOut;
        View left = bottomViews.get(DragEdge.Left);
        View right = bottomViews.get(DragEdge.Right);
        if (left != null && left != surface) {
            left.setTranslationX(surface.getLeft() - left.getLeft() + (pull ? offset - left.getWidth() : 0));
        }
        if (right != null && right != surface) {
            right.setTranslationX(surface.getRight() - right.getLeft() + (pull ? offset : -right.getWidth()));
        }
    }

    private void moveTo(int x) {
        int old = offset;
        offset = x;
        place();
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onUpdate(this, x, 0);
            if (x == 0 && old != 0) l.onClose(this);
        }
    }

    // No drag towards an edge without a bottom view; otherwise at most that view's width (no limit while it
    // has no width yet).
    private int clamp(int x) {
        View v = bottomViews.get(x > 0 ? DragEdge.Left : DragEdge.Right);
        if (v == null) return 0;
        int max = v.getWidth();
        return max <= 0 ? x : Math.max(-max, Math.min(max, x));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    // Follows one gesture; returns true once it has become a horizontal drag, which is then taken from the
    // children (a tap stays with them).
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (tracker == null) tracker = VelocityTracker.obtain();
            tracker.clear();
            downX = ev.getX();
            downY = ev.getY();
            startOffset = offset;
            dragging = false;
        }
        if (tracker == null) return false;
        tracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
                }
                if (dragging) moveTo(clamp(startOffset + (int) dx));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) release();
                dragging = false;
                break;
        }
        return dragging;
    }

    // After the listeners had their say: open fully past half the bottom view, otherwise close.
    private void release() {
        tracker.computeCurrentVelocity(1000);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onHandRelease(this, tracker.getXVelocity(), tracker.getYVelocity());
        }
        if (offset == 0) return;
        View v = bottomViews.get(offset > 0 ? DragEdge.Left : DragEdge.Right);
        int width = v == null ? 0 : v.getWidth();
        if (width > 0 && Math.abs(offset) >= width / 2) {
            moveTo(offset > 0 ? width : -width);
            for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
        } else {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
            moveTo(0);
        }
    }
}

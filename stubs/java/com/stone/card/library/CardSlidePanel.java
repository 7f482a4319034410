// Stand-in for the card slide library (com.stone.card.library): a stack of cards whose top one is dragged
// off to the left or right (or sent off by vanishOnBtnClick), written for this project.
package com.stone.card.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CardSlidePanel extends ViewGroup {
    private static final int STACK = 4;

    public interface CardSwitchListener {
        /** The card at index is now the top card (viewList.get(0)). */
        void onShow(int index);
        /** The top card at index left the deck: type 0 to the left, 1 to the right. */
        void onCardVanish(int index, int type);
        /** The top card is dragged: dxDp is its horizontal displacement in dp (negative left), dx in px. */
        void onCardPositionChanged(View view, int dxDp, int dx);
        void onCardReleased(View view);
    }

    /** The cards, top card first; it is drawn last. */
    public List<CardItemView> viewList = new ArrayList<>();
    public boolean disableSlide = false;

    private CardAdapter adapter;
    private CardSwitchListener listener;
    private int showIndex;
    private final int touchSlop, step;
    private final float density;
    private float downX, downY;
    private boolean tracking, dragging;

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        step = (int) (10 * density);
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        this.listener = listener;
    }

    public CardAdapter getAdapter() {
        return adapter;
    }

    /** The next notifyDataSetChanged starts the deck again at its first card. */
    public void resetIsShowing() {
        showIndex = 0;
    }

    public void setAdapter(CardAdapter adapter) {
        this.adapter = adapter;
        adapter.panel = this;
        removeAllViews();
        viewList.clear();
        for (int i = 0; i < STACK; i++) {
            CardItemView item = new CardItemView(getContext());
            LayoutInflater.from(getContext()).inflate(adapter.getLayoutId(), item);
            viewList.add(item);
            addView(item, 0);
        }
        refresh();
    }

    /** Sends the top card off: type 0 to the left, 1 to the right. */
    public void vanishOnBtnClick(int type) {
        if (adapter != null && showIndex < adapter.getCount()) vanish(type);
    }

    // Binds the top card to the current index and the cards behind it to the following ones.
    void refresh() {
        int count = adapter.getCount();
        for (int i = 0; i < viewList.size(); i++) {
            CardItemView item = viewList.get(i);
            boolean bound = showIndex + i < count;
            item.setVisibility(bound ? VISIBLE : INVISIBLE);
            if (bound) adapter.bindView(item, showIndex + i);
        }
        arrange();
        if (showIndex < count && listener != null) listener.onShow(showIndex);
    }

    private void vanish(int type) {
        int index = showIndex++;
        if (listener != null) listener.onCardVanish(index, type);
        refresh();
    }

    // Top card at rest; each card behind it a little smaller and lower, so that its bottom edge shows.
    private void arrange() {
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i);
            v.setPivotX(v.getWidth() / 2f);
            v.setPivotY(v.getHeight());
            v.setTranslationX(0);
            v.setTranslationY(i * step);
            v.setRotation(0);
            v.setScaleX(1 - 0.05f * i);
            v.setScaleY(1 - 0.05f * i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        int cw = Math.max(0, w - getPaddingLeft() - getPaddingRight());
        int ch = Math.max(0, h - getPaddingTop() - getPaddingBottom() - (STACK - 1) * step);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + c.getMeasuredWidth(), getPaddingTop() + c.getMeasuredHeight());
        }
        if (!dragging) arrange();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return tracking;
    }

    // Follows one gesture that starts inside the top card's draggable area; returns true once it has
    // become a drag, which is then taken from the card's own views (a tap stays with them).
    private boolean track(MotionEvent ev) {
        View top = viewList.isEmpty() ? null : viewList.get(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                tracking = !disableSlide && top != null && showIndex < adapter.getCount()
                        && adapter.obtainDraggableArea(top).contains((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) break;
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    top.setRotation(10 * dx / Math.max(1, getWidth()));
                    if (listener != null) listener.onCardPositionChanged(top, (int) (dx / density), (int) dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (dragging) {
                    dragging = false;
                    release(top, ev.getX() - downX);
                }
                break;
        }
        return dragging;
    }

    // Past a third of the width the card leaves to that side; otherwise it goes back on the stack.
    private void release(View top, float dx) {
        if (listener != null) listener.onCardReleased(top);
        if (Math.abs(dx) > getWidth() / 3f) {
            vanish(dx < 0 ? 0 : 1);
        } else {
            arrange();
        }
    }
}

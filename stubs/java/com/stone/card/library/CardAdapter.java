// Stand-in for the card slide library (com.stone.card.library): the data side of a CardSlidePanel, written
// for this project.
package com.stone.card.library;

import android.graphics.Rect;
import android.view.View;

public abstract class CardAdapter {
    CardSlidePanel panel;

    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract void bindView(View view, int index);

    public abstract Object getItem(int index);

    /** Where a drag may start, in the panel's coordinates: the whole card unless overridden. */
    public Rect obtainDraggableArea(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Re-binds the panel's cards from its current position. */
    public void notifyDataSetChanged() {
        if (panel != null) panel.refresh();
    }
}

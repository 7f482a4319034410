// Stand-in for the card slide library (com.stone.card.library): the frame that holds one inflated card,
// written for this project.
package com.stone.card.library;

import android.content.Context;
import android.widget.FrameLayout;

public class CardItemView extends FrameLayout {
    CardItemView(Context context) {
        super(context);
    }
}

// Stand-in for the AwesomeDialog library (com.awesomedialog.blennersilva): a dialog with a coloured circle and
// icon above the title and up to three coloured buttons, written for this project.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

abstract class AwesomeButtonDialog<T extends AwesomeButtonDialog<T>> extends AwesomeDialogBase<T> {
    // Slot 0 positive, 1 neutral, 2 negative; a button exists only when its text is set.
    private static final int[] WHICH = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
    private final String[] texts = new String[3];
    private final int[] backgroundColors = new int[3];
    private final int[] textColors = new int[3];
    private final Closure[] clicks = new Closure[3];
    private int circleColor, iconRes, iconColor;
    private TextView titleView;

    AwesomeButtonDialog(Context context) {
        super(context);
    }

    public T setColoredCircle(int colorRes) { circleColor = colorRes; return self(); }
    public T setDialogIconAndColor(int drawableRes, int colorRes) { iconRes = drawableRes; iconColor = colorRes; return self(); }

    public T setPositiveButtonText(String text) { texts[0] = text; return self(); }
    public T setNeutralButtonText(String text) { texts[1] = text; return self(); }
    public T setNegativeButtonText(String text) { texts[2] = text; return self(); }

    public T setPositiveButtonbackgroundColor(int colorRes) { backgroundColors[0] = colorRes; return self(); }
    public T setNeutralButtonbackgroundColor(int colorRes) { backgroundColors[1] = colorRes; return self(); }
    public T setNegativeButtonbackgroundColor(int colorRes) { backgroundColors[2] = colorRes; return self(); }

    public T setPositiveButtonTextColor(int colorRes) { textColors[0] = colorRes; return self(); }
    public T setNeutralButtonTextColor(int colorRes) { textColors[1] = colorRes; return self(); }
    public T setNegativeButtonTextColor(int colorRes) { textColors[2] = colorRes; return self(); }

    public T setPositiveButtonClick(Closure click) { clicks[0] = click; return self(); }
    public T setNeutralButtonClick(Closure click) { clicks[1] = click; return self(); }
    public T setNegativeButtonClick(Closure click) { clicks[2] = click; return self(); }

    @Override
    AlertDialog create(AlertDialog.Builder builder) {
        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.VERTICAL);
        head.setGravity(Gravity.CENTER_HORIZONTAL);
        head.setPadding(dp(24), dp(20), dp(24), 0);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(circleColor != 0 ? color(circleColor) : Color.GRAY);
        ImageView icon = new ImageView(context);
        icon.setBackground(circle);
        icon.setPadding(dp(14), dp(14), dp(14), dp(14));
        if (iconRes != 0) icon.setImageResource(iconRes);
        if (iconColor != 0) icon.setColorFilter(color(iconColor));
        head.addView(icon, new LinearLayout.LayoutParams(dp(64), dp(64)));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);
        head.addView(titleView);

        builder.setCustomTitle(head);
        if (texts[0] != null) builder.setPositiveButton(texts[0], null);
        if (texts[1] != null) builder.setNeutralButton(texts[1], null);
        if (texts[2] != null) builder.setNegativeButton(texts[2], null);
        return builder.create();
    }

    @Override
    void onShown(final AlertDialog dialog) {
        titleView.setText(title);
        for (int i = 0; i < 3; i++) {
            Button button = dialog.getButton(WHICH[i]);
            if (button == null || texts[i] == null) continue;
            if (backgroundColors[i] != 0) button.setBackgroundColor(color(backgroundColors[i]));
            if (textColors[i] != 0) button.setTextColor(color(textColors[i]));
            final Closure click = clicks[i];
            // Runs at once on the click (not through the dialog's handler), then closes the dialog.
            button.setOnClickListener(v -> {
                if (click != null) click.exec();
                dialog.dismiss();
            });
        }
    }
}

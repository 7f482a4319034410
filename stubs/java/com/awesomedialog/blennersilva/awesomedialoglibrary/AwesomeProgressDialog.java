// Stand-in for the AwesomeDialog library (com.awesomedialog.blennersilva): a title, a message and a spinning
// progress bar; the same dialog can be shown, hidden and shown again, written for this project.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AwesomeProgressDialog extends AwesomeDialogBase<AwesomeProgressDialog> {
    public AwesomeProgressDialog(Context context) {
        super(context);
    }

    @Override
    AlertDialog create(AlertDialog.Builder builder) {
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        FrameLayout box = new FrameLayout(context);
        box.setPadding(0, dp(8), 0, dp(16));
        box.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return builder.setView(box).create();
    }

    public void hide() {
        if (dialog != null) dialog.dismiss();
    }
}

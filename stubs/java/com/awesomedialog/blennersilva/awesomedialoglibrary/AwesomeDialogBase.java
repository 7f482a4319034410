// Stand-in for the AwesomeDialog library (com.awesomedialog.blennersilva): the part every dialog shares, an
// android.app.AlertDialog built on the first show(), written for this project.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;

abstract class AwesomeDialogBase<T extends AwesomeDialogBase<T>> {
    final Context context;
    CharSequence title;
    CharSequence message;
    boolean cancelable = true;
    AlertDialog dialog;

    AwesomeDialogBase(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    final T self() {
        return (T) this;
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        return self();
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /** Builds the dialog on the first call; later calls show the same dialog with the current texts. */
    public T show() {
        if (dialog == null) {
            dialog = create(new AlertDialog.Builder(context));
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        onShown(dialog);
        return self();
    }

    abstract AlertDialog create(AlertDialog.Builder builder);

    void onShown(AlertDialog dialog) {
    }

    int color(int colorRes) {
        return context.getColor(colorRes);
    }

    int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

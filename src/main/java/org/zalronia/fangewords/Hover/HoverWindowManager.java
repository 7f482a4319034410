/*
 * Shows short-lived floating lookup cards over other apps. startPasteBoardListening registers a
 * clipboard listener that hands each newly copied text to SearchController.doFastSearch, or asks
 * for overlay permission if it is missing. showHoverWindow adds a new HoverDetailView as an
 * overlay after a short delay, fades it in and schedules its removal. animateDismissHoverWindow
 * fades the card out and removes it. The singleton shares one WindowManager, fetched on the first
 * show, and one Handler. It takes its context from SearchActivity.instance when it is created, so
 * that must be set before shared() is first called.
 */
package org.zalronia.fangewords.Hover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.zalronia.fangewords.Hover.Permission.HoverPermission;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Search.SearchController;
import org.zalronia.fangewords.Tools.SupportTools;

public class HoverWindowManager {
    /**
     * Set by startPasteBoardListening but never checked here; each call registers one more
     * listener.
     */
    public Boolean hasStartedListen = false;
    private static HoverWindowManager instance;
    /**
     * Milliseconds for both animations. showHoverWindow also waits this plus 50, which is 150 ms,
     * before adding the view.
     */
    Integer ANIMATE_DURATION = 100;
    private WindowManager windowManager = null;
    /**
     * Bound to the constructing thread's Looper, so shared() must first run on a thread that has
     * one, such as the main thread. It runs the 3000 ms auto-dismiss.
     */
    Handler handler = new Handler();
    public static HoverWindowManager shared(){
        if (instance == null) {
            instance = new HoverWindowManager();
        }
        return  instance;
    }

    public SearchActivity mContext = SearchActivity.instance;
    public void startPasteBoardListening(){
        hasStartedListen = true;
        SupportTools.shared().showToastBy("已开启全局查词");
        final ClipboardManager manager = (ClipboardManager) mContext.getSystemService(
                Context.CLIPBOARD_SERVICE);
        manager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Only the first clip item is used, and items with no text are ignored.
                if (manager.hasPrimaryClip() &&
                        manager.getPrimaryClip().getItemCount() > 0){
                    CharSequence addedText = manager.getPrimaryClip().getItemAt(0).getText();
                    if (addedText != null) {
                        if(HoverPermission.shared().hasHoverPermission()) {
                            SearchController.shared().doFastSearch(addedText.toString());
                        } else {
                            HoverPermission.shared().requestPermission(mContext);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call creates a separate view. Views from earlier calls are removed only by their own
     * timer or a tap.
     */
    public void showHoverWindow(String IndexString, final String KeyString){
        if (windowManager == null){
            windowManager = (WindowManager)mContext.
                    getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        final Point point = new Point();
        int screenWidth = point.x;
        int screenHeight = point.y;
        windowManager.getDefaultDisplay().getSize(point);


        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = mContext.getPackageName();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the card reach that app.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // From Android 8.0, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = screenWidth - SupportTools.shared().dpToPx(0);
        params.y = screenHeight - SupportTools.shared().dpToPx(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final HoverDetailView mHoverDetailView = new HoverDetailView(
                        mContext, IndexString,KeyString);
                mHoverDetailView.isShowing = true;
                mHoverDetailView.setVisibility(View.VISIBLE);
                // Starts fully transparent and animates to full opacity and a y of 20 dp.
                mHoverDetailView.setAlpha(0);
                windowManager.addView(mHoverDetailView, params);
                mHoverDetailView.animate()
                        .y(SupportTools.dpToPx(20))
                        .alpha(1)
                        .setDuration(ANIMATE_DURATION);
                // Auto-dismiss after 3000 ms. If a tap already removed the card, isShowing is
                // false and the call does nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateDismissHoverWindow(mHoverDetailView);
                    }
                },3000);
            }
        }, ANIMATE_DURATION + 50);
    }

    public void animateDismissHoverWindow(final HoverDetailView mHoverDetailView){
        // Does nothing before any window has been shown, or for a view that is already dismissed.
        if (windowManager != null && mHoverDetailView != null
                && mHoverDetailView.isShowing){
            mHoverDetailView.animate()
                    .y(0)
                    .alpha(0.1f)
                    .setDuration(ANIMATE_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // isShowing is cleared only when the fade ends. If a tap and the timer
                            // both start a fade before then, the second removeViewImmediate throws
                            // IllegalArgumentException for the detached view, and that exception
                            // is ignored.
                            try {
                                mHoverDetailView.isShowing = false;
                                mHoverDetailView.setVisibility(View.GONE);
                                windowManager.removeViewImmediate(mHoverDetailView);
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    });
        }
    }
}

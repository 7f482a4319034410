/*
 * Drives a WebView's loading overlays through the page lifecycle. onPageStarted clears the error
 * flag, records the URL, sizes the view for its host and adds a centred spinner box.
 * onPageFinished sets the final height and removes that box, but only when no main-frame error was
 * flagged in between. onReceivedError swaps the box for a tap-to-reload prompt and blanks the
 * page. The three callbacks share hasError, loading_url and the two overlay layouts, so each page
 * start resets the flag before any error or finish for that page reads it.
 */
package org.zalronia.fangewords.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.zalronia.fangewords.Search.SearchActivity;

/**
 * Overlays a centred spinner while a page loads and swaps it for a tap-to-reload prompt when the
 * page itself fails to load.
 * The WebView's height depends on which Activity hosts it.
 */
public class MyWebViewClient extends WebViewClient {
    /**
     * Overlay holding the spinner; a new box is built on every page start and removed on finish or
     * on error.
     */
    LinearLayout progress_bar_center_helper;
    LinearLayout reload_center_helper;
    Context mContext;
    /**
     * Set by a main-frame error and read by onPageFinished, which then leaves the reload prompt
     * and the view size in place.
     */
    Boolean hasError = false;
    /**
     * URL of the most recent page start; cleared after a successful finish and tried first when
     * the reload prompt is tapped.
     */
    String loading_url = null;

    public MyWebViewClient(Context context){
        this.mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.hasError = false;
        this.loading_url = url.toString();
        // 设置尺寸
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Exact class match: only a SearchActivity itself, not a subclass, gets the fixed 120dp
        // loading height, which at density 3.0 is 360px.
        if(mContext.getClass().equals(SearchActivity.class)){
            // 搜索界面尺寸 120 为初始
            layoutParams.height = SupportTools.dpToPx(120);
        } else {
            // 全屏界面尺寸 -1
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);
        // 隐藏默认显示
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // 给进度条一个小盒子
        this.progress_bar_center_helper = new LinearLayout(mContext);
        this.progress_bar_center_helper.setBackgroundColor(Color.TRANSPARENT);
        this.progress_bar_center_helper.setBackground(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout.LayoutParams helper_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.progress_bar_center_helper.setLayoutParams(helper_params);
        this.progress_bar_center_helper.setGravity(Gravity.CENTER);
        // 添加进度条
        ProgressBar progress_bar = new ProgressBar(mContext);
        LinearLayout.LayoutParams progress_bar_params = new LinearLayout.LayoutParams(SupportTools.dpToPx(35),SupportTools.dpToPx(35));
        progress_bar.setLayoutParams(progress_bar_params);
        this.progress_bar_center_helper.addView(progress_bar);
        // 添加到 view 内
        view.addView(this.progress_bar_center_helper);
        // A zero-duration animation puts the box's top 25dp above the view's top, so the centred
        // spinner shows 25dp above the middle.
        this.progress_bar_center_helper.animate().y(SupportTools.dpToPx(-25)).setDuration(0);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // On error the spinner was already removed by onReceivedError, so this block only runs for
        // a load that had no main-frame error.
        if(!this.hasError){
            this.loading_url = null;
            // WRAP_CONTENT lets the page shrink to its content only when the host is
            // SearchActivity and the view is not a WebViewWithTouchAction; every other case, such
            // as a WebViewWithTouchAction inside SearchActivity, fills the parent.
            if(mContext.getClass().equals(SearchActivity.class) && !view.getClass().equals(WebViewWithTouchAction.class)){
                // 搜索界面 尺寸 为自适应
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(layoutParams);
            } else {
                // 否则 尺寸 为全屏
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(layoutParams);
            }
            // 隐藏进度条
            view.removeView(this.progress_bar_center_helper);
        }
        super.onPageFinished(view, url);
    }

    // 加载错误
    @Override
    public void onReceivedError(WebView parent, WebResourceRequest request, WebResourceError error) {
        // A failed image or script of a page that loads leaves the page in place.
        if (!request.isForMainFrame()) { return; }
        // The flag stops onPageFinished from resizing the view and clearing loading_url for this
        // failed load.
        this.hasError = true;
        Log.d("🐞WWW错误",error.getDescription().toString()+request.getUrl().toString());
        // Drops the spinner added at page start before the prompt box takes its place.
        parent.removeView(this.progress_bar_center_helper);
        this.reload_center_helper = new LinearLayout(mContext);
        this.reload_center_helper.setBackgroundColor(Color.TRANSPARENT);
        this.reload_center_helper.setBackground(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout.LayoutParams helper_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.reload_center_helper.setLayoutParams(helper_params);
        this.reload_center_helper.setGravity(Gravity.CENTER);
        // 添加重新加载提示
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(text_params);
        textView.setText("点击重新加载");
        textView.setTextColor(Color.GRAY);
        this.reload_center_helper.addView(textView);
        // 添加到 view 内
        parent.addView(this.reload_center_helper);
        // Same 25dp upward shift as the spinner box, so the prompt text sits where the spinner
        // was.
        this.reload_center_helper.animate().y(SupportTools.dpToPx(-25)).setDuration(0);
        // 加载空白
        parent.loadUrl("about:blank");
        // The tap handler removes the prompt, then reloads loading_url, or the failing request's
        // URL when loading_url is null.
        this.reload_center_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.removeView(reload_center_helper);
                if(loading_url != null){
                    parent.loadUrl(loading_url);
                } else {
                    parent.loadUrl(request.getUrl().toString());
                }
            }
        });

        super.onReceivedError(parent, request, error);
    }


}

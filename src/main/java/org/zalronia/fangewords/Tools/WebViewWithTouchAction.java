package org.zalronia.fangewords.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.zalronia.fangewords.Hover.Permission.HoverPermission;
import org.zalronia.fangewords.Search.SearchController;

public class WebViewWithTouchAction extends WebView {

    public Context mContext;

    public WebViewWithTouchAction(Context context) {
        super(context);
        this.mContext = context;
    }
    public WebViewWithTouchAction(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        this.mContext = context;
    }

    public void startListenUrlLoading(){
        // Each call installs a new client, replacing any earlier one.
        setWebViewClient(new MyWebViewClient(mContext){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // 判断URL是不是单词链接
                if (!url.toLowerCase().contains("word://")) {  // 普通链接在当前 WebView 内加载
                    view.loadUrl(url);
                    return true;
                }
                else {   // 单词链接：快速查词
                    String word = url.toLowerCase(Locale.ROOT).replace("word://", "");
                    try {
                        word = URLDecoder.decode(word, "UTF-8");

                        // Without overlay permission the lookup is not run here; only the
                        // permission request is made.
                        if (!HoverPermission.shared().hasHoverPermission()) {
                            HoverPermission.shared().requestPermission(mContext);
                        } else {
                            SearchController.shared().doFastSearch(word);
                        }
                    } catch (UnsupportedEncodingException err){ }

                }
                // Returning true keeps the WebView from loading the word link itself.
                return true;
            }
        });
    }


}

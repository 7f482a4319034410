/*
 * Shows the feedback web page in a full-screen WebView with JavaScript enabled and decides where
 * each link tapped inside it opens. Links back to the feedback pages on the same server stay in
 * the view with user info appended, and every other link is handed to an external app chooser.
 */
package org.zalronia.fangewords.Setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.MyWebViewClient;
import org.zalronia.fangewords.Tools.SupportTools;

public class FeedbackActivity extends AppCompatActivity {

    public WebView mWebView;

    public static void showUP(Context context){

        context.startActivity(new Intent(context,FeedbackActivity.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupportTools.setFullScreen(this,true);
        setContentView(R.layout.activity_feedback);
        mWebView=findViewById(R.id.activity_feedback_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(ServerInfo.urlFeedback());
        mWebView.setWebViewClient(new MyWebViewClient(this){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url=request.getUrl().toString();

                //反馈页面内跳转附带用户信息，其他链接交给外部应用打开
                if(url.contains("/feedback")&&isFeedbackServer(request.getUrl())){
                    view.loadUrl(ServerInfo.appendUserInfo(url));
                }
                else{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(Intent.createChooser(intent,"选择打开方式"));
                }
                // Returning true in both branches stops the WebView from loading the original URL
                // on its own.
                return true;
            }
        });
    }

    private static boolean isFeedbackServer(Uri uri){
        Uri home=Uri.parse(ServerInfo.urlFeedback());
        String host=home.getHost();
        String scheme=home.getScheme();
        return host!=null&&host.equalsIgnoreCase(uri.getHost())
                &&scheme!=null&&scheme.equalsIgnoreCase(uri.getScheme())
                &&home.getPort()==uri.getPort();
    }

}

/*
 * Shows a web page in a WebViewWithTouchAction with JavaScript enabled. showUP passes the URL in
 * the "url_string" extra. onCreate reads it, appends device and then user info through ServerInfo,
 * and loads it; when the extra is missing, it shows a toast and closes.
 */
package org.zalronia.fangewords.Discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.SupportTools;
import org.zalronia.fangewords.Tools.WebViewWithTouchAction;

public class PostActivity extends AppCompatActivity {
    public WebViewWithTouchAction mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        mWebView = findViewById(R.id.post_activity_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.startListenUrlLoading();

        String urlString = getIntent().getStringExtra("url_string");

        //在这里判断和处理getIntent()内容
        if (urlString!=null){
            // Device info is appended before user info, and the combined URL is logged before it
            // is loaded.
            urlString = ServerInfo.appendUserInfo( ServerInfo.appendDeviceInfo(urlString));
            Log.d("🐞加载",urlString);
            mWebView.loadUrl(urlString);
        }else{
            SupportTools.showToastBy("错误的打开方式");
            finish();
        }
    }

    /**
     * Using this helper keeps the extra key the same as the one onCreate reads.
     */
    public static void showUP(Context context,String  urlString){
        Intent showIntent = new Intent(context,PostActivity.class);
        showIntent.putExtra("url_string" ,urlString);
        context.startActivity(showIntent);
    }
}

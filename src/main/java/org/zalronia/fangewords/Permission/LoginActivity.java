/*
 * Full-screen activity that hosts the login web page in a JavaScript-enabled WebView. Navigation
 * is intercepted: URLs without "localhost" keep loading in the view, while a localhost URL carries
 * the outcome in its result_code, user_email and nick_name query parameters. On successful login
 * or registration the user info is saved to Settings and the activity finishes. A successful login
 * also asks the server for the payment state through PayActivity.refreshPaymentInfoAfterLogin.
 */
package org.zalronia.fangewords.Permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.MyWebViewClient;
import org.zalronia.fangewords.Tools.SupportTools;

public class LoginActivity extends AppCompatActivity {

    public static void showUP(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SupportTools.setFullScreen(this, true);
        setContentView(R.layout.activity_login);

        WebView webView = findViewById(R.id.login_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ServerInfo.urlLogin());
        webView.setWebViewClient(new MyWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // The check is case-insensitive and matches "localhost" anywhere in the URL,
                // including the query string.
                if (url.toLowerCase().contains("localhost") == false) {
                    view.loadUrl(url); //加载新的url
                    return true;
                }

                String result_code = request.getUrl().getQueryParameter("result_code");
                String user_email = request.getUrl().getQueryParameter("user_email");
                String nick_name = request.getUrl().getQueryParameter("nick_name");

                // The codes are tested by independent ifs; an unknown code shows nothing, and the
                // activity stays on the current page.
                if (result_code.equals("LOGIN_OVERWRITE_SUCCESS")) {
                    SupportTools.shared().showToastBy("欢迎回到方格单词");
                    Settings.saveUserInfo(user_email, nick_name);
                    PayActivity.refreshPaymentInfoAfterLogin();
                    finish();
                }

                if (result_code.equals("LOGIN_SUCCESS")) {
                    SupportTools.shared().showToastBy("登录成功");
                    Settings.saveUserInfo(user_email, nick_name);
                    PayActivity.refreshPaymentInfoAfterLogin();
                    finish();
                }

                // Unlike the login codes, registration does not refresh the payment state.
                if (result_code.equals("REGIST_SUCCESS")) {
                    SupportTools.shared().showToastBy("欢迎来到方格单词");
                    Settings.saveUserInfo(user_email, nick_name);
                    finish();
                }

                if (result_code.equals("LOGIN_FAIL")) {
                    SupportTools.shared().showToastBy("密码错误啦");
                }

                if (result_code.equals("LOGIN_EMPTY")) {
                    SupportTools.shared().showToastBy(user_email + " 还没注册哦");
                }

                // Always true, so the WebView never loads the localhost result URL itself.
                return true;
            }
        });
    }
}

/*
 * Shows the payment page in a WebView to signed-in users. refreshPaymentInfoAfterLogin asks the
 * server whether the current email has paid and, if so, sets the paid flag in Settings. The web
 * client sorts navigation three ways: pay pages stay in the view, URLs containing "parms" report a
 * result through query parameters, and anything else is opened outside the app. Opening such a URL
 * is followed by a dialog whose confirm button reloads the payment page.
 */
package org.zalronia.fangewords.Permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.Data.HttpRequestAsync;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.MyWebViewClient;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {
    /**
     * Stays null when onCreate finishes early because the user is not logged in.
     */
    public WebView mWebView;

    public static void showUP(Context context) {
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SupportTools.setFullScreen(this, false);
        setContentView(R.layout.activity_pay);

        // Shows the login alert with this message and closes the activity before any WebView
        // setup.
        boolean hasLogin = LimitFunction.isLogin(this, "激活功能不可用用");
        if (hasLogin == false) {
            finish();
            return;
        }

        mWebView = (WebView)findViewById(R.id.pay_activity_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.toLowerCase().contains("/app/pay/android")) {
                    view.loadUrl(url.toString()); //加载新的url
                    return true;
                }

                // A paid result for the current email is not stored directly; it triggers a server
                // check, and only that check sets the paid flag.
                if (url.toLowerCase().contains("parms")) {
                    String has_paid = request.getUrl().getQueryParameter("has_paid");
                    String user_email = request.getUrl().getQueryParameter("user_email");

                    if (has_paid.equals("true") && user_email.equals(Settings.mUserEmail)) {
                        refreshPaymentInfoAfterLogin();
                        SupportTools.showToastBy("已购买");
                    } else if (user_email.equals(Settings.mUserEmail)) {
                        SupportTools.showToastBy("已验证激活凭据: 还未购买");
                    } else {
                        SupportTools.showToastBy("无法验证购买凭据");
                    }

                    return true;
                }

                // Any other URL, for example a handoff to an external payment app, goes to the
                // system ACTION_VIEW handler, and the confirmation dialog is shown immediately.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                showFinshPaymentAlert();
                return true;
            }
        });

        loadPaymentPage();
    }

    public void loadPaymentPage() {
        String paymentUrl = ServerInfo.urlPayment();
        mWebView.loadUrl(paymentUrl);
    }

    /**
     * Confirm reloads the payment page so it can show the new state; cancel does nothing.
     */
    public void showFinshPaymentAlert() {
        new AwesomeSuccessDialog(this)
                .setTitle("\n已通过支付宝完成付款")
                .setMessage("付款成功后 方格单词会为您自动激活\n")
                .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                .setCancelable(false)
                .setPositiveButtonText("确定")
                .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setNegativeButtonText("取消")
                .setNegativeButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setNegativeButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        loadPaymentPage();
                    }
                })
                .setNegativeButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                })
                .show();
    }

    /**
     * Static so LoginActivity can call it without an instance. It posts user_email as a form
     * parameter, and a reply containing the failure marker text changes nothing.
     */
    public static void refreshPaymentInfoAfterLogin() {
        final String urlPaymentCheck = ServerInfo.urlPaymentCheck();
        String userEmail = Settings.mUserEmail;
        String parms = "user_email=" + userEmail;

        HttpRequestAsync.post(urlPaymentCheck, parms, new HttpRequestAsync.Callback() {
            @Override
            public void onResponse(String response) {
                Log.d("🐞权限检查:", response);
                if ((response.contains("失败")) == true) {
                    return ;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    Boolean ios = json.getBoolean("ios_payment");
                    Boolean android = json.getBoolean("android_payment");
                    String user_email = json.getString("user_email");

                    // Payment on either platform counts. The reply's email must still equal the
                    // current user, so a reply for another account does not mark this one as paid.
                    if ((ios || android) && user_email.equals(Settings.mUserEmail)) {
                        Settings.setHasPaid(true);
                        Alert.showAutoSyncAlert(SearchActivity.instance);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
}

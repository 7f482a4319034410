/*
 * Robolectric tests that drive the app's server-backed screens (launch page, login, logout,
 * payment, feedback and book store) against the stub server the base class points the app at. Each
 * test launches the search screen and reaches a screen by clicking views, drawer items or popup
 * items. It then hands links to that screen's WebViewClient with tap, as a tap in the page would,
 * and fetches the same pages over HTTP with http, picking their links out with href. Assertions
 * read loaded URLs, started intents, toasts and dialogs, and the static Settings and
 * StudyDataController state that the screens change.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.zalronia.fangewords.Discover.PostActivity;
import org.zalronia.fangewords.Permission.LoginActivity;
import org.zalronia.fangewords.Permission.PayActivity;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.FeedbackActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.BooksActivity;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

import java.io.File;
import java.nio.file.Files;

public class ServerPagesTest extends ServerTestBase {

    @Test
    public void launchPagePostLinkOpensThePostWithDeviceAndUser() throws Exception {
        // Set on the field before the search screen launches, so the post link below carries this
        // user.
        Settings.mUserEmail = "demo@example.com";
        SearchActivity activity = launchSearch();
        String page = shadowOf(activity.mWebView).getLastLoadedUrl();
        // GETs the launch page as the WebView would and takes its first link whose address
        // contains "/post/".
        String post = href(http(page, null), "/post/");
        // Handing the client the URL that is already loaded must neither load anything else nor
        // start an activity, as the two assertions below check.
        tap(activity.mWebView, page); // the page itself stays in place
        assertEquals(page, shadowOf(activity.mWebView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity.mWebView, post);
        // started checks that the next started intent names PostActivity, then creates that
        // activity through setup as the system would.
        PostActivity postActivity = started(activity, PostActivity.class);

        String loaded = shadowOf(postActivity.mWebView).getLastLoadedUrl();
        // The post screen appends device and user_email to the link. For a link P the loaded URL
        // is P + "?device=Android&user_email=" + the email set above.
        assertEquals(post + "?device=Android&user_email=demo@example.com", loaded);
        // The server's answer for that URL contains both parameters, showing they arrive as the
        // app sends them.
        assertTrue(http(loaded, null).contains("device=Android user_email=demo@example.com"));
    }

    @Test
    public void failedImageLeavesTheLaunchPageAndFailedPageOffersReload() throws Exception {
        SearchActivity activity = launchSearch();
        WebView view = activity.mWebView;
        String page = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An error carrying a connection failure, shared by the sub-resource case and the
        // main-frame case.
        WebResourceError failed = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        // The client sees the same started, error, finished sequence a real load of the page would
        // produce.
        client.onPageStarted(view, page, null);
        // mainFrame false marks the request as a resource inside the page, not the page itself.
        client.onReceivedError(view, request(serverUrl + "/missing.png", false), failed);
        client.onPageFinished(view, page);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertFalse(texts(view).contains("点击重新加载"));

        client.onPageStarted(view, page, null);
        // The same error for the main-frame request replaces the page with about:blank and a
        // reload view.
        client.onReceivedError(view, request(page, true), failed);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        assertTrue(texts(view).contains("点击重新加载"));
        // The reload view is the WebView's last child, and clicking it loads the failed page
        // again.
        view.getChildAt(view.getChildCount() - 1).performClick();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }

    /**
     * The login screen must open the login URL with device=Android. Returns its WebView so signIn
     * can hand the redirect to that screen's client.
     */
    private static WebView loginPage(SearchActivity activity) {
        WebView webView = started(activity, LoginActivity.class).findViewById(R.id.login_webview);
        assertEquals(serverUrl + "/login?device=Android", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /** Posts the sign-in form as the page does; its redirect to localhost goes to the WebView's client. */
    private static void signIn(WebView webView, String form) throws Exception {
        tap(webView, http(serverUrl + "/login?device=Android", form));
    }

    @Test
    public void loginFromDrawerSavesUserAndGivesHimTheLoggedOutData() throws Exception {
        SearchActivity activity = launchSearch();
        // Before login the study data belongs to the logged-out marker user "unknownUser".
        assertTrue(StudyDataController.shared().all_lists_json_string.contains("unknownUser"));
        // Refreshes the drawer so its logged-out entry is the one shown, before it is clicked.
        activity.refreshDrawerItems();
        activity.findViewById(R.id.app_menu_unlogin_wrapper).performClick();
        WebView webView = loginPage(activity);

        signIn(webView, "email=demo@example.com&password=demo123&action=login");

        assertEquals("登录成功", toast());
        assertEquals("demo@example.com", Settings.mUserEmail);
        assertEquals("演示用户", Settings.mNickName);
        // A successful login finishes the login screen.
        assertTrue(((Activity) webView.getContext()).isFinishing());
        String lists = StudyDataController.shared().all_lists_json_string;
        // After login the lists hold the user's email in place of the logged-out marker, so the
        // user keeps what was studied while logged out.
        assertTrue(lists.contains("demo@example.com") && !lists.contains("unknownUser"));
        // The sleep gives the background pay check time to answer, and idle then runs its callback
        // on the main thread before the paid state is read.
        Thread.sleep(300);
        idle();
        assertFalse(Settings.getHasPaid()); // /pay/check: still unpaid, so paid jobs stay closed
        // With a logged-in but unpaid user, sync shows the activation alert instead of starting
        // the upload. Confirming it opens the payment screen.
        activity.findViewById(R.id.word_list_top_action_sync).performClick();
        ((AlertDialog) dialogWith("激活方格单词后即可使用")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(started(activity, PayActivity.class).mWebView);
        assertNull(dialogWith("开始上传学习数据"));
    }

    @Test
    public void loginRefusesWrongPasswordAndUnknownEmailAndRegistersNewUser() throws Exception {
        SearchActivity activity = launchSearch();
        activity.findViewById(R.id.word_list_top_action_sync).performClick(); // logged out: unlogin alert
        ((AlertDialog) dialogWith("请先登录方格单词")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WebView webView = loginPage(activity);

        signIn(webView, "email=demo@example.com&password=wrong&action=login");
        assertEquals("密码错误啦", toast());
        signIn(webView, "email=nobody@example.com&password=x&action=login");
        assertEquals("nobody@example.com 还没注册哦", toast());
        assertNull(Settings.mUserEmail);
        // After both refusals the login screen must still be open, so the user can retry.
        assertFalse(((Activity) webView.getContext()).isFinishing());

        // The nick name sent in the form becomes Settings.mNickName, as the assertion below
        // checks.
        signIn(webView, "email=new@example.com&password=pw&nick_name=Nuovo&action=register");
        assertEquals("欢迎来到方格单词", toast());
        assertEquals("Nuovo", Settings.mNickName);
        assertTrue(((Activity) webView.getContext()).isFinishing());
        assertEquals("new@example.com", Settings.mUserEmail);
    }

    @Test
    public void logoutFromDrawerBacksUpThenClearsTheData() throws Exception {
        SearchActivity activity = launchSearch();
        Settings.saveUserInfo("demo@example.com", "演示用户");
        StudyDataController data = StudyDataController.shared();
        // A list with a name that can be searched for later, in the backup and in the data left
        // after logout.
        data.insertListWithSafeJson(data.makeSafeJsonListWith("旧单词本"));
        activity.refreshDrawerItems();
        // The logged-in drawer entry shows the nick name, a space, then the email.
        assertEquals("演示用户 demo@example.com", ((TextView) activity.findViewById(R.id.app_menu_logined_txt)).getText().toString());

        activity.findViewById(R.id.app_menu_logined_wrapper).performClick();
        ((AlertDialog) dialogWith("确认注销账户吗?")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued backup and clearing work before the results are read.
        idle();

        assertNull(Settings.mUserEmail);
        // The email is cleared both in memory and in the "USER-EMAIL" default preference, so it is
        // not restored at next start.
        assertNull(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("USER-EMAIL", null));
        assertFalse(data.all_lists_json_string.contains("旧单词本"));
        boolean backedUp = false;
        // Each entry of the backups folder is read as a folder holding lists.txt. The flag turns
        // true if any backup holds the old list's name.
        for (File backup : new File(Environment.getExternalStorageDirectory(), "Zalronia/Backups").listFiles()) {
            backedUp |= new String(Files.readAllBytes(new File(backup, "lists.txt").toPath()), "UTF-8").contains("旧单词本");
        }
        assertTrue(backedUp);
    }

    @Test
    public void paymentPageChecksTheParmsLinkAndSendsPaymentToTheBrowser() throws Exception {
        SearchActivity activity = launchSearch();
        drawer(activity, R.id.app_menu_item_payment);
        assertNotNull(dialogWith("激活功能不可用")); // logged out: the unlogin alert instead
        assertNull(shadowOf(activity).getNextStartedActivity());
        Settings.saveUserInfo("demo@example.com", "演示用户");
        drawer(activity, R.id.app_menu_item_payment);
        PayActivity pay = started(activity, PayActivity.class);
        String page = shadowOf(pay.mWebView).getLastLoadedUrl();
        assertEquals(serverUrl + "/app/pay/android?user_email=demo@example.com", page);
        String html = http(page, null);

        // The credentials link is handled inside the app: it is checked and the result is toasted,
        // with no page loaded.
        tap(pay.mWebView, href(html, "/pay/parms"));
        assertEquals("已验证激活凭据: 还未购买", toast());
        // The checkout link, on another host, leaves the app as an ACTION_VIEW intent for the
        // browser.
        String checkout = href(html, "pay.example");
        tap(pay.mWebView, checkout);
        Intent browser = shadowOf(pay).getNextStartedActivity();
        // Action and data are joined so one assertion compares both.
        assertEquals(Intent.ACTION_VIEW + " " + checkout, browser.getAction() + " " + browser.getDataString());
        // Loading a blank page first makes the reload after the payment dialog visible in the last
        // loaded URL.
        pay.mWebView.loadUrl("about:blank");
        ((AlertDialog) dialogWith("已通过支付宝完成付款")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(page, shadowOf(pay.mWebView).getLastLoadedUrl()); // reloaded to see the payment
        // Confirming the payment only reloads the page. The paid flag stays false because the stub
        // server still reports the user as unpaid.
        assertFalse(Settings.getHasPaid());
    }

    @Test
    public void feedbackPageKeepsTheUserOnItsOwnLinksAndSendsOthersOut() throws Exception {
        SearchActivity activity = launchSearch();
        Settings.saveUserInfo("demo@example.com", "演示用户");
        drawer(activity, R.id.app_menu_item_feedback);
        FeedbackActivity feedback = started(activity, FeedbackActivity.class);
        String page = serverUrl + "/app/fangewords/feedback";
        assertEquals(page + "?user_email=demo@example.com", shadowOf(feedback.mWebView).getLastLoadedUrl());

        tap(feedback.mWebView, page + "?sent=1");
        // A link that already has a query gets the email appended with "&": "?sent=1" becomes
        // "?sent=1&user_email=…".
        assertEquals(page + "?sent=1&user_email=demo@example.com", shadowOf(feedback.mWebView).getLastLoadedUrl());
        tap(feedback.mWebView, "https://wordsite.example/help");
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent; its EXTRA_INTENT carries the foreign link unchanged.
        assertEquals("https://wordsite.example/help", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /**
     * The add button shows a popup, and item 2 of that popup opens the book store, which is
     * returned created.
     */
    private static BooksActivity openStore(SearchActivity activity) {
        activity.findViewById(R.id.word_list_top_action_add).performClick();
        popup(2); // 从方格单词下载
        return started(activity, BooksActivity.class);
    }

    @Test
    public void bookFromStoreBecomesTheCurrentList() throws Exception {
        SearchActivity activity = launchSearch();
        Settings.saveUserInfo("demo@example.com", "演示用户");
        BooksActivity store = openStore(activity);
        WebView webView = store.findViewById(R.id.books_webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The store URL tells the server the user's email and has_paid=false.
        assertEquals(serverUrl + "/app/books?user_email=demo@example.com&has_paid=false", page);

        tap(webView, href(http(page, null), "/book/1"));
        // The download runs off the main thread, so the test waits until the store screen finishes
        // itself.
        waitFor("book", store::isFinishing);

        assertEquals("已下载 意大利语入门词汇", toast());
        assertEquals("意大利语入门词汇", ((TextView) activity.findViewById(R.id.word_list_card_current_list_label)).getText().toString());
        // The downloaded book is now the current list. Its id is used to count the words that
        // belong to it.
        String id = ListCellAdapter.holder.lists.get(Settings.getCurrentListIndex()).unico_id;
        int words = 0;
        for (StudyDataController.Model.Word w : StudyDataController.shared().allWords) if (w.parent_list_unico_id.equals(id)) words++;
        // The book served for /book/1 adds ten words to the new list.
        assertEquals(10, words);
    }

    @Test
    public void bookStoreRefusesBadAnswerAndLoggedOutUser() throws Exception {
        SearchActivity activity = launchSearch();
        BooksActivity store = openStore(activity);
        WebView webView = store.findViewById(R.id.books_webview);
        tap(webView, serverUrl + "/app/books/book/1");
        assertNotNull(dialogWith("请先登录方格单词"));

        Settings.saveUserInfo("demo@example.com", "演示用户");
        tap(webView, serverUrl + "/app/update/version_check/android"); // JSON, but no array
        waitToast("下载失败: 数据序列化失败");
        assertFalse(store.isFinishing());
        // Only the list present at launch remains; the failed download created none.
        assertEquals(1, ListCellAdapter.holder.lists.size());
    }
}

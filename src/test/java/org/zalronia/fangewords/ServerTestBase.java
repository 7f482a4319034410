package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.zalronia.fangewords.Search.SearchActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the server jobs: pages fetched as the WebView would, links handed to its client. */
abstract class ServerTestBase extends AppTestBase {

    /** A request of the page itself (main frame) or of something in it. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /** Hands a link to the WebView's client as the page does when the user taps it. */
    static void tap(WebView view, String url) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url, true));
    }

    /** GET (body null) or POST without following redirects: the body, or the redirect's Location. */
    static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() / 100 == 3) return c.getHeaderField("Location");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return out.toString("UTF-8");
    }

    /** The first link of the page whose address contains the text. */
    static String href(String html, String contains) {
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(contains) + "[^\"]*)\"").matcher(html);
        if (!m.find()) throw new AssertionError("no link with " + contains + " in " + html);
        return m.group(1).replace("&amp;", "&");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    static void popup(int itemId) {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    static void drawer(SearchActivity activity, int itemId) {
        activity.mNavigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The activity the given one started, created as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.zalronia.fangewords.Detail.SearchDetailFragment;
import org.zalronia.fangewords.Detail.SearchDetailHoverActivity;
import org.zalronia.fangewords.Hover.HoverDetailView;

import java.util.List;
import java.util.Map;

public class HoverTest extends DictTestBase {

    /** The texts of the newest hover card in the window manager, or null. */
    View card() {
        // Every view added through the shadowed WindowManager is listed in order of addition, so
        // the loop runs from the end and the most recently added HoverDetailView is returned; null
        // when none is attached lets waitFor detect both a card appearing and a card going away.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        for (int i = views.size() - 1; i >= 0; i--) if (views.get(i) instanceof HoverDetailView) return views.get(i);
        return null;
    }

    void copy(String text) {
        // Only the primary clip is set; nothing else is called, so the waitFor that follows
        // depends on the app noticing the clipboard change by itself.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void copiedWordShowsTheHoverCardWhoseTapOpensTheDetailOverAShadow() throws Exception {
        // The card is a window-manager view, so overlay permission is granted before launch; the
        // second test revokes it later to reach the refusal path.
        ShadowSettings.setCanDrawOverlays(true);
        activity = launchSearch();
        copy("lago");
        waitFor("hover card", () -> card() != null);
        assertEquals("[lago, 湖]", texts(card()).toString());

        card().findViewById(R.id.hover_detail_view_card).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        SearchDetailHoverActivity hover = Robolectric.buildActivity(SearchDetailHoverActivity.class, open).setup().get();
        // Position and alpha after the card's entry, joined into one string so a failure shows
        // both: Y of 60.0 and alpha of 1.0, fully opaque.
        assertEquals("risen and shown", "60.0 1.0", hover.mCardView.getY() + " " + hover.mCardView.getAlpha());
        // Opening the detail sends one JavaScript call to the MDX WebView; pageAnswers then feeds
        // back an alert in which only the third dictionary carries a record, and the fragment
        // renders that into the HTML checked next.
        assertEquals("mdxGetContents(\"lago\")", asked());
        pageAnswers("lago");
        SearchDetailFragment detail = (SearchDetailFragment) hover.getSupportFragmentManager().findFragmentById(R.id.detail_container_in_search_detail_hover_activity);
        assertTrue(html(detail).contains("<p id='theIndice'>lago</p><p id='theKeys'>湖</p>"));
        waitFor("card gone", () -> card() == null);

        // Tapping the shadow finishes the activity; a fresh instance built from the same intent
        // then shows that the back button finishes it too.
        hover.findViewById(R.id.search_detail_hover_activity_detail_container_shadow).performClick();
        idle();
        assertTrue(hover.isFinishing());
        hover = Robolectric.buildActivity(SearchDetailHoverActivity.class, open).setup().get();
        hover.findViewById(R.id.search_detail_back_button).performClick();
        idle();
        assertTrue(hover.isFinishing());

        // After logging in as paid, copying another word still yields a card with word and
        // meaning.
        loginPaid(true);
        copy("gatto");
        waitFor("translated card", () -> card() != null);
        assertEquals("[gatto, 猫]", texts(card()).toString());
    }

    @Test
    public void wordLinkInADetailLooksUpTheWordOrAsksForTheOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        activity = launchSearch();
        type("ca");
        choose("cane");
        SearchDetailFragment detail = detail();
        shadowOf(detail.mWebView).getWebViewClient().shouldOverrideUrlLoading(detail.mWebView, link("word://lago"));
        waitFor("hover card", () -> card() != null);
        assertEquals("[lago, 湖]", texts(card()).toString());

        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(detail.mWebView).getWebViewClient().shouldOverrideUrlLoading(detail.mWebView, link("word://lago"));
        // The permission intent is read from the application's shadow, not the activity's, and it
        // names this package through a package: URI.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:org.zalronia.fangewords", settings.getDataString());
    }

    /**
     * Minimal request for shouldOverrideUrlLoading: only getUrl carries data; it claims the main
     * frame, no redirect, a user gesture, GET and no headers.
     */
    static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}

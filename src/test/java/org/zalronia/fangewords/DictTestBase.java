package org.zalronia.fangewords;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowPopupMenu;
import org.zalronia.fangewords.Detail.SearchDetailFragment;
import org.zalronia.fangewords.Search.MdxService;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Data.SqliteController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The search screen driven as a user does it; the MDX page's alerts handed over as its WebView would. */
public abstract class DictTestBase extends AppTestBase {

    SearchActivity activity;

    FloatingSearchView bar() {
        return activity.mSearchBarFragment.mSearchView;
    }

    /** The suggestion rows on screen, top to bottom. */
    List<View> rowViews() {
        RecyclerView list = bar().findViewById(R.id.suggestions_list);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) views.add(list.getChildAt(i));
        views.sort(Comparator.comparingDouble(View::getY));
        return views;
    }

    List<String> rows() {
        List<String> out = new ArrayList<>();
        for (View v : rowViews()) out.add(((TextView) v.findViewById(R.id.body)).getText().toString());
        return out;
    }

    /** Focuses the bar, types the text and waits for the debounced search to answer. */
    List<String> type(String text) throws Exception {
        bar().setSearchFocused(true);
        idle();
        List<String> before = rows();
        bar().setSearchText(text);
        waitFor("suggestions for " + text, () -> !rows().equals(before));
        return rows();
    }

    /** Taps the suggestion row whose first line is the word. */
    void choose(String word) {
        for (View v : rowViews()) {
            if (((TextView) v.findViewById(R.id.body)).getText().toString().split("\n")[0].equals(word)) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(word + " not among " + rows());
    }

    /** Picks a search mode from the bar's mode menu; waits for new rows unless the mode is refused. */
    List<String> mode(int item, boolean refused) throws Exception {
        List<String> before = rows();
        ((ViewGroup) bar().findViewById(R.id.menu_view)).getChildAt(1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        if (refused) idle(); else waitFor("mode results", () -> !rows().equals(before));
        return rows();
    }

    void loginPaid(boolean paid) {
        Settings.mUserEmail = "tester@example.com";
        Settings.setHasPaid(paid);
    }

    SearchDetailFragment detail() {
        return (SearchDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_detail_container);
    }

    static String html(SearchDetailFragment detail) {
        return shadowOf(detail.mWebView).getLastLoadDataWithBaseURL().data;
    }

    static WebView page() throws Exception {
        Field f = MdxService.class.getDeclaredField("webView");
        f.setAccessible(true);
        return (WebView) f.get(MdxService.holder);
    }

    /** What the detail asked the MDX page. */
    static String asked() throws Exception {
        return shadowOf(page()).getLastEvaluatedJavascript();
    }

    /** The page's alert, given to MdxService's WebChromeClient as the WebView would. */
    static void alert(String message) throws Exception {
        shadowOf(page()).getWebChromeClient().onJsAlert(page(), "file:///android_asset/mdx2.0/output.html", message, new JsResult(r -> { }) { });
        idle();
    }

    /** The page's answer to mdxGetContents: the main dictionary's record, "nil" from the others. */
    static void pageAnswers(String word) throws Exception {
        Cursor c = SqliteController.shared().getReadableDatabase()
                .rawQuery("select MainPartString from MainParts where Indice = ?", new String[]{word});
        c.moveToFirst();
        alert("mdxOnGetContents:" + new JSONArray()
                .put(new JSONArray().put("Italian Proverbs and Verbs").put(word).put("nil"))
                .put(new JSONArray().put("Italiano-English Mini").put(word).put("nil"))
                .put(new JSONArray().put("意汉汉意词典109910单词").put(word).put(c.getString(0))));
        c.close();
    }
}

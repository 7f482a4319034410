/*
 * Drives dictionary search through the floating bar. Typing shows prefix matches or falls back to
 * a single super-search row; an empty bar shows history, capped at 25 entries. Full-text, origin
 * and root modes are refused until paid, and the super-search row either finds a related singular
 * or asks for a translation. The MDX page is never answered here; only the JavaScript call it
 * received is checked with asked(). Histories are read from StudyDataController.allHistories,
 * where the newest entry is last even though the rows show it first.
 */
package org.zalronia.fangewords;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.zalronia.fangewords.Search.SearchController;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

import java.util.HashSet;

public class SearchTest extends DictTestBase {

    @Test
    public void typingShowsPrefixMatchesElseOneSuperSearchRow() throws Exception {
        activity = launchSearch();

        bar().setSearchFocused(true);
        // Results for "c" go on screen first, so type("ca") waits until the rows differ from them.
        bar().setSearchText("c");
        assertEquals(asList("caffè", "camera", "cane", "capire", "caro", "casa"), type("ca"));
        bar().setSearchFocused(false);
        idle();
        bar().setSearchFocused(true);
        idle();
        assertEquals("focus again shows the same results in the same order",
                asList("caffè", "camera", "cane", "capire", "caro", "casa"), rows());
        // "amiche" has no prefix match, so the only row is the typed text itself and the
        // controller switches to SuperSearch.
        assertEquals(asList("amiche"), type("amiche"));
        assertEquals(SearchController.DisplayingMode.SuperSearch, SearchController.shared().getDisplayingMode());
    }

    @Test
    public void emptyBarShowsHistoryNewestFirstAndAChosenWordIsKeptAmongTheLast25() throws Exception {
        JSONArray stored = new JSONArray();
        // Twenty-five entries w0 to w24, each [word, ""], are stored under HISTORYS before launch
        // so the activity starts with a full history.
        for (int i = 0; i < 25; i++) stored.put(new JSONArray().put("w" + i).put(""));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HISTORYS", stored.toString()).commit();
        activity = launchSearch();

        bar().setSearchFocused(true);
        idle();
        assertEquals(asList("w24", "w23", "w22"), rows().subList(0, 3));
        // History rows show the left icon at alpha 0.36, while suggestion rows hide it at 0.
        assertEquals(0.36f, ((ImageView) rowViews().get(0).findViewById(R.id.left_icon)).getAlpha(), 0.001);

        type("ca");
        assertEquals(0f, ((ImageView) rowViews().get(0).findViewById(R.id.left_icon)).getAlpha(), 0.001);
        choose("cane");
        // Choosing adds cane as the newest entry; with 25 already stored the oldest, w0, is
        // dropped, so the length stays 25 with w1 first and cane last.
        JSONArray history = StudyDataController.shared().allHistories;
        assertEquals(25, history.length());
        assertEquals("w1", history.getJSONArray(0).getString(0));
        assertEquals("[\"cane\",\"\"]", history.getJSONArray(24).toString());

        // Clearing the text goes back to history, newest first: cane, then w24.
        type("");
        assertEquals(asList("cane", "w24"), rows().subList(0, 2));
    }

    @Test
    public void searchModesNeedPaymentThenFindFullTextOriginsAndRoots() throws Exception {
        activity = launchSearch();
        loginPaid(false);
        type("朋友");
        // Unpaid, the mode pick is refused: the rows stay as they were and the activation dialog
        // appears.
        assertEquals(asList("朋友"), mode(R.id.item_search_mode_mainpart, true));
        assertNotNull(dialogWith("激活方格单词后即可使用"));

        loginPaid(true);
        // Full-text rows give the word, then the matched text; choosing amica sends its lookup and
        // records history as [query, chosen word].
        assertEquals(asList("amica\n朋友出去了", "amico\n朋友。\n[II.]\nagg. ..", "caro\n朋友\n(2) 贵的，昂贵的：\n..", "molto\n朋友\nmolta acqua 很多"),
                mode(R.id.item_search_mode_mainpart, false));
        choose("amica");
        assertEquals("mdxGetContents(\"amica\")", asked());
        assertEquals("[\"朋友\",\"amica\"]", StudyDataController.shared().allHistories.getJSONArray(0).toString());

        // Origin mode maps an inflected form to its base word: parlo and parlami both give
        // parlare, banchi gives banco.
        type("parlo");
        assertEquals(asList("parlare"), mode(R.id.item_search_mode_origin, false));
        type("banchi");
        assertEquals(asList("banco"), mode(R.id.item_search_mode_origin, false));
        type("parlami");
        assertEquals(asList("parlare"), mode(R.id.item_search_mode_origin, false));
        type("ca");
        // Root mode for "ca" also returns amica, which prefix search did not list.
        assertEquals(asList("amica", "caffè", "camera", "cane", "capire", "caro", "casa"), mode(R.id.item_search_mode_root, false));
        type("xyz");
        assertEquals(asList("无结果"), mode(R.id.item_search_mode_root, false));
        // The no-result placeholder is not a word: choosing it keeps the bar focused and leaves
        // the detail container hidden.
        choose("无结果");
        assertTrue(bar().isSearchBarFocused());
        assertEquals(View.GONE, activity.findViewById(R.id.search_detail_container).getVisibility());
    }

    @Test
    public void superSearchRowFindsTheSingularElseTranslates() throws Exception {
        activity = launchSearch();
        loginPaid(true);
        // Choosing the super-search row for amiche replaces the rows with related words; comparing
        // as sets ignores order and repeats, leaving amica alone.
        type("amiche");
        choose("amiche");
        waitFor("related words", () -> rows().contains("amica"));
        assertEquals(new HashSet<>(asList("amica")), new HashSet<>(rows()));

        // With no singular found, the phrase is translated: the detail shows, its lookup is sent,
        // and the history's second field differs from the phrase.
        type("ciao mondo");
        choose("ciao mondo");
        waitFor("translation", () -> activity.findViewById(R.id.search_detail_container).getVisibility() == View.VISIBLE);
        assertEquals("mdxGetContents(\"ciao mondo\")", asked());
        JSONArray last = StudyDataController.shared().allHistories.getJSONArray(StudyDataController.shared().allHistories.length() - 1);
        assertEquals("ciao mondo", last.getString(0));
        assertNotEquals("ciao mondo", last.getString(1));
        assertEquals(SearchController.DisplayingMode.Google, SearchController.shared().getDisplayingMode());
    }
}

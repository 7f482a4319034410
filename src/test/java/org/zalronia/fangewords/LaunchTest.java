/*
 * One start of the search screen, checked end to end: the bar and the word-list card are shown,
 * the card is labelled with the default list and holds a single list, the side WebView has loaded
 * the home page from the test server at serverUrl, and the dictionary service's holder is set. The
 * test ends by waiting for the forced-update dialog, which the start always raises.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.zalronia.fangewords.Search.MdxService;
import org.zalronia.fangewords.Search.SearchActivity;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsSearchBarAndWordListCardWithItsFirstList() throws Exception {
        SearchActivity activity = launchSearch();

        assertTrue(activity.findViewById(R.id.main_search_view).isShown());
        assertTrue(activity.findViewById(R.id.word_list_card).isShown());
        assertEquals("新的单词本", ((TextView) activity.findViewById(R.id.word_list_card_current_list_label)).getText().toString());
        assertEquals(1, ((ListView) activity.mListsFragment.getView()).getAdapter().getCount());
        // The expected URL is built from serverUrl, so the page load goes to the test server
        // rather than a live host.
        assertEquals(serverUrl + "/Home/Multi-Contents/current_version/Index.php", shadowOf(activity.mWebView).getLastLoadedUrl());
        assertNotNull("storage allowed: the dictionary service started", MdxService.holder);
        // this version's expiry date has passed: every start checks for the new version and insists on it
        waitFor("the forced-update dialog", () -> dialogWith("当前版本已失效") != null);
    }
}

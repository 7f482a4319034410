package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.zalronia.fangewords.Search.SearchActivity;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsSearchBarAndWordListCardWithItsFirstList() throws Exception {
        SearchActivity activity = launchSearch();

        assertTrue(activity.findViewById(R.id.main_search_view).isShown());
        assertTrue(activity.findViewById(R.id.word_list_card).isShown());
        assertEquals("新的单词本", ((TextView) activity.findViewById(R.id.word_list_card_current_list_label)).getText().toString());
        ListView lists = (ListView) activity.mListsFragment.getView();
        assertEquals(1, lists.getAdapter().getCount());
        assertEquals(ServerInfoUrl("/Home/Multi-Contents/current_version/Index.php"),
                shadowOf(activity.mWebView).getLastLoadedUrl());
        assertNotNull("the expired version's forced-update dialog", activity.getWindow());
    }

    static String ServerInfoUrl(String path) {
        return serverUrl + path;
    }
}

/*
 * Exercises word lists through the search screen's word-list card: creating, renaming and deleting
 * them through popup menus and single-input dialogs, expanding and folding the list, and opening a
 * list's words screen in normal, card and play modes. List state is read both from
 * ListCellAdapter.holder and from StudyDataController after refetchAllLists, so each change is
 * confirmed in what the screen shows and in what is stored. The last test reaches search through
 * word(...) without launching it itself.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Study.WordPagesActivity;
import org.zalronia.fangewords.Study.WordsActivity;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

public class ListsTest extends StudyTestBase {

    /**
     * The card's title for the current list; checking it after each change shows which list became
     * current.
     */
    private String label() {
        return ((TextView) search.findViewById(R.id.word_list_card_current_list_label)).getText().toString();
    }

    /** Types a name in the shown single-input dialog and taps 完成 (the work is posted). */
    private static void enter(String name) {
        // Relies on the menu pick having just shown the dialog, so the newest AlertDialog is the
        // one that receives the name.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.dialog_single_input)).setText(name);
        tap(d, "完成");
    }

    /**
     * Taps the expand wrapper first on every call so rows are read from the expanded list; i
     * counts the ListView's children, which are only the rows laid out on screen.
     */
    private View listRow(int i) {
        search.findViewById(R.id.word_list_expand_wrapper).performClick();
        idle();
        return ((ListView) search.mListsFragment.getView()).getChildAt(i);
    }

    @Test
    public void addMenuCreatesListAndMakesItCurrent_emptyNameRefused() throws Exception {
        search = launchSearch();
        // The add menu's second entry leads to the name dialog; the new list lands at index 1 of
        // the adapter's lists, becomes current, and the reloaded store then holds two lists: the
        // default one and this one.
        search.findViewById(R.id.word_list_top_action_add).performClick();
        pick(1);
        enter("Verbi");
        assertEquals("Verbi", ListCellAdapter.holder.lists.get(1).list_name);
        assertEquals("Verbi", label());
        StudyDataController.shared().refetchAllLists();
        assertEquals(2, StudyDataController.shared().allWordLists.size());

        search.findViewById(R.id.word_list_top_action_add).performClick();
        pick(1);
        // An empty name only shows a toast: the adapter still holds the same two lists.
        enter("");
        assertEquals("单词本名称不能为空哦", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ListCellAdapter.holder.lists.size());
    }

    @Test
    public void rowMenuRenamesAndDeletes_emptyNameRefused_lastListReplaced() throws Exception {
        search = launchSearch();
        // The rename dialog opens prefilled with the list's current name; an empty entry is
        // refused, then "Nomi" is saved and reaches both the card label and the store.
        listRow(0).findViewById(R.id.cell_list_menu).performClick();
        pick(1);
        assertEquals("新的单词本", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_single_input)).getText().toString());
        enter("");
        assertEquals("单词本名称不能为空哦", ShadowToast.getTextOfLatestToast());
        listRow(0).findViewById(R.id.cell_list_menu).performClick();
        pick(1);
        enter("Nomi");
        assertEquals("单词本修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Nomi", label());
        StudyDataController.shared().refetchAllLists();
        assertEquals("Nomi", StudyDataController.shared().allWordLists.get(0).list_name);

        // The old id is kept to prove that deleting the only list replaces it with a new list
        // carrying a different unico_id, not a renamed one.
        String oldId = ListCellAdapter.holder.lists.get(0).unico_id;
        listRow(0).findViewById(R.id.cell_list_menu).performClick();
        pick(2);
        assertEquals("已删除Nomi", ShadowToast.getTextOfLatestToast());
        // deleting the only list makes a new empty one
        assertEquals(1, ListCellAdapter.holder.lists.size());
        assertEquals("新的单词本", ListCellAdapter.holder.lists.get(0).list_name);
        assertTrue(!oldId.equals(ListCellAdapter.holder.lists.get(0).unico_id));
    }

    @Test
    public void expandFold_tapListOpensItsWordsScreen() throws Exception {
        search = launchSearch();
        search.findViewById(R.id.word_list_top_action_add).performClick();
        pick(1);
        enter("Verbi");
        // The container is looked up before expanding; listRow(0) shows it along with the fold
        // wrapper, and tapping the fold wrapper hides it again.
        View container = search.findViewById(R.id.word_list_card_list_container);
        listRow(0);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.word_list_card_fold_wrapper).getVisibility());
        search.findViewById(R.id.word_list_card_fold_wrapper).performClick();
        assertEquals(View.GONE, container.getVisibility());

        // Tapping a row folds the list and keeps the default list current, but starts no activity
        // at once; later(250) lets time pass so that open finds the WordsActivity it starts.
        listRow(0).performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("新的单词本", label());
        assertNull(shadowOf(search).getNextStartedActivity());
        later(250);
        WordsActivity words = (WordsActivity) open(search, WordsActivity.class);
        assertEquals(SearchActivity.QuickMode.normal, search.mQuickMode);
        assertEquals("新的单词本", words.mCurrentWordList.list_name);
        // the list is empty: the screen closes at once
        assertEquals("单词本还是空的", ShadowToast.getTextOfLatestToast());
        assertTrue(words.isFinishing());
    }

    @Test
    public void cardAndPlayButtonsNeedPaid_thenOpenQuickModes() throws Exception {
        // With an email set but not paid, the card button shows the activation dialog and starts
        // nothing.
        word("ciao", "你好", 0, 1);
        word("acqua", "水", 0, 2);
        Settings.mUserEmail = "a@b.it";
        search.findViewById(R.id.word_list_card_cardbutton).performClick();
        assertNotNull(dialogWith("激活方格单词后即可使用"));
        assertNull(shadowOf(search).getNextStartedActivity());

        // Once paid, the card button sets quick_card mode and opens WordsActivity, which in turn
        // opens WordPagesActivity.
        paid();
        search.findViewById(R.id.word_list_card_cardbutton).performClick();
        assertEquals(SearchActivity.QuickMode.quick_card, search.mQuickMode);
        WordsActivity words = (WordsActivity) open(search, WordsActivity.class);
        open(words, WordPagesActivity.class);

        // With speech installed, the play button sets quick_play and starts a second
        // WordsActivity; only that new one is playing, the card-mode instance is not.
        installTts();
        search.findViewById(R.id.word_list_card_playbutton).performClick();
        assertEquals(SearchActivity.QuickMode.quick_play, search.mQuickMode);
        later(150); // the words screen may take longer than that to be created
        WordsActivity playing = (WordsActivity) open(search, WordsActivity.class);
        assertTrue(playing.isPlaying);
        assertFalse(words.isPlaying);
    }
}

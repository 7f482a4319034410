/*
 * Robolectric tests for WordsActivity that fill one list with three words and then drive the
 * screen: option menus for order, display and memo filters, the pie header WebView, swipe gestures
 * on rows, manage mode (select, re-mark, copy, move, delete), and text-to-speech playback. Each
 * test starts from three(), so every expected row order follows from the words' insert order and
 * creation days. State is shared through singletons that the tests read after acting:
 * StudyDataController.shared(), ListCellAdapter.holder, VoiceTool.shared() and the static
 * SearchDetailHoverActivity.mIndexString. Playback tests must call paid() and installTts() before
 * pressing play.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.zalronia.fangewords.Detail.NoteEditorActivity;
import org.zalronia.fangewords.Detail.SearchDetailHoverActivity;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Study.WordsActivity;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.Data.FileManager;
import org.zalronia.fangewords.Tools.VoiceTool;

import java.util.Arrays;
import java.util.HashSet;

public class WordsScreenTest extends StudyTestBase {

    /** ciao, acqua, bello in book order; created on days 2, 3, 1 */
    private WordsActivity three(int m0, int m1, int m2) throws Exception {
        // Insert order gives the default order ciao, acqua, bello, and the fourth argument is the
        // creation day, so time ordering sorts them as bello (1), ciao (2), acqua (3). The m
        // arguments set each word's memo value.
        word("ciao", "你好", m0, 2);
        word("acqua", "水", m1, 3);
        word("bello", "美", m2, 1);
        return openWords();
    }

    /**
     * Opens the option button's popup menu and picks the given item by id, so one call changes
     * exactly one setting.
     */
    private void option(WordsActivity a, int item) {
        a.findViewById(R.id.words_activity_option_button).performClick();
        pick(item);
    }

    @Test
    public void showsWordsOfCurrentListInEachOrder() throws Exception {
        WordsActivity a = three(0, 0, 0);
        assertEquals(Arrays.asList("ciao", "acqua", "bello"), rows(a));
        assertEquals("你好", ((TextView) row(a, 0).findViewById(R.id.cell_word_list_mean_label)).getText().toString());
        option(a, R.id.option_order_alpha_pass);
        assertEquals(Arrays.asList("acqua", "bello", "ciao"), rows(a));
        option(a, R.id.option_order_alpha_reverse);
        assertEquals(Arrays.asList("ciao", "bello", "acqua"), rows(a));
        // Ascending creation time gives days 1, 2, 3, which is bello, ciao, acqua; the reverse
        // order below gives acqua, ciao, bello.
        option(a, R.id.option_order_time_pass);
        assertEquals(Arrays.asList("bello", "ciao", "acqua"), rows(a));
        option(a, R.id.option_order_time_reverse);
        assertEquals(Arrays.asList("acqua", "ciao", "bello"), rows(a));
        option(a, R.id.option_order_shuffle);
        // Shuffle order is random, so only the set of words is checked.
        assertEquals(new HashSet<>(Arrays.asList("ciao", "acqua", "bello")), new HashSet<>(rows(a)));
        option(a, R.id.option_order_default);
        assertEquals(Arrays.asList("ciao", "acqua", "bello"), rows(a));
    }

    @Test
    public void displayModes_tapSwapsWordAndMeaningOrOpensDetail() throws Exception {
        WordsActivity a = three(0, 0, 0);
        // In meaning mode the index label shows the meaning and the separate meaning label is
        // hidden. A tap on the surface swaps the label back to the word.
        option(a, R.id.option_display_mean);
        TextView label = row(a, 0).findViewById(R.id.cell_word_list_index_label);
        assertEquals("你好", label.getText().toString());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.cell_word_list_mean_label).getVisibility());
        ((SwipeLayout) row(a, 0)).getSurfaceView().performClick();
        assertEquals("ciao", label.getText().toString());
        // Index mode is the opposite: the label shows the word, and a tap reveals the meaning.
        option(a, R.id.option_display_index);
        label = row(a, 1).findViewById(R.id.cell_word_list_index_label);
        assertEquals("acqua", label.getText().toString());
        ((SwipeLayout) row(a, 1)).getSurfaceView().performClick();
        assertEquals("水", label.getText().toString());

        // In full mode a tap opens the detail screen instead, and the tapped word is handed over
        // through the static mIndexString.
        option(a, R.id.option_display_all);
        ((SwipeLayout) row(a, 2)).getSurfaceView().performClick();
        assertEquals(SearchDetailHoverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bello", SearchDetailHoverActivity.mIndexString);
    }

    @Test
    public void memoFilterFromPieHeader_pieCounts_hideMarks() throws Exception {
        // Memo values 0, 4 and 7 put one word in each memo group, so the pie data is [1,1,1]. The
        // filter steps below show that 0 is unknown, 4 is known and 7 is familiar.
        WordsActivity a = three(0, 4, 7);
        ShadowWebView pie = shadowOf(a.mPieView);
        assertEquals("file:///android_asset/webSupport/", pie.getLastLoadDataWithBaseURL().baseUrl);
        String html = pie.getLastLoadDataWithBaseURL().data;
        // The loaded page is the counts script, then the list name with its word count 3, then the
        // whole PIE.html asset. The asset base URL lets that page resolve its relative files.
        assertTrue(html, html.startsWith("<script>var ABCarray = [1,1,1];</script>"));
        assertTrue(html.contains("新的单词本 <span>3</span>"));
        assertTrue(html.endsWith(FileManager.shared().getContentsInAssets("webSupport", "PIE.html")));

        // the pie header opens the display options on touch
        a.mPieView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pick(R.id.option_memo_unknown);
        assertEquals(Arrays.asList("ciao"), rows(a));
        // The header caption is rebuilt to describe the current display mode and memo filter.
        assertTrue(pie.getLastLoadDataWithBaseURL().data.contains("当前 按课本原文显示 陌生的 单词"));
        // Memo filters toggle and combine: unknown plus known shows ciao and acqua. Turning
        // unknown off and familiar on then shows acqua and bello.
        option(a, R.id.option_memo_known);
        assertEquals(Arrays.asList("ciao", "acqua"), rows(a));
        option(a, R.id.option_memo_unknown);
        option(a, R.id.option_memo_familiar);
        assertEquals(Arrays.asList("acqua", "bello"), rows(a));
        assertTrue(pie.getLastLoadDataWithBaseURL().data.contains("熟悉和认识的"));
        option(a, R.id.option_memo_known);
        assertEquals(Arrays.asList("bello"), rows(a));
        // the counts stay those of the whole list
        assertTrue(pie.getLastLoadDataWithBaseURL().data.startsWith("<script>var ABCarray = [1,1,1];"));

        // The memo mark starts fully visible; the hide-marks option sets its alpha to 0 instead of
        // removing the view.
        assertEquals(1f, row(a, 0).findViewById(R.id.cell_word_memo_mark).getAlpha(), 0);
        option(a, R.id.option_mark_hidden);
        assertEquals(0f, row(a, 0).findViewById(R.id.cell_word_memo_mark).getAlpha(), 0);
    }

    @Test
    public void swipeRowMarksEditsDeletes() throws Exception {
        WordsActivity a = three(0, 0, 0);
        // The drag distance picks the mark: -100 sets memo 3 with a toast, -130 sets 6, and the
        // short -30 drag resets ciao to 0.
        drag(row(a, 0), -100);
        assertEquals("ciao 标记为认识", ShadowToast.getTextOfLatestToast());
        assertEquals(3, memo("ciao"));
        drag(row(a, 1), -130);
        assertEquals(6, memo("acqua"));
        drag(row(a, 0), -30);
        assertEquals(0, memo("ciao"));

        // Positive drags act on the other side: 40 opens the note editor for that word, and 100
        // deletes the row.
        drag(row(a, 2), 40);
        assertEquals("bello", open(a, NoteEditorActivity.class).getIntent().getStringExtra("index_string"));
        drag(row(a, 1), 100);
        assertEquals("已删除 acqua", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ciao", "bello"), rows(a));

        // Entering manage mode makes row swipes rejected with a toast, and the memo value stays 0.
        a.findViewById(R.id.words_activity_select_button).performClick();
        drag(row(a, 0), -100);
        assertEquals("无效的操作, 请先退出管理模式", ShadowToast.getTextOfLatestToast());
        assertEquals(0, memo("ciao"));
    }

    @Test
    public void manageMode_selectRemarkCopyMoveDelete() throws Exception {
        WordsActivity a = three(0, 4, 7);
        StudyDataController data = StudyDataController.shared();
        // A second list is added and the list holder refreshed, so copy and move have a target. It
        // is found later as lists.get(1).
        data.insertListWithSafeJson(data.makeSafeJsonListWith("Altri"));
        ListCellAdapter.holder.displayByRule();
        a.findViewById(R.id.words_activity_select_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.words_activity_manage_buttons_card).getVisibility());
        // Delete with nothing selected only shows a hint dialog.
        a.findViewById(R.id.words_manage_delete_button).performClick();
        assertNotNull(dialogWith("点击单词卡片就可以选中它哦"));

        // The select menu entries are picked by position. Indexes are appended in the order added:
        // familiar adds bello (2), then unknown adds ciao (0), giving [2, 0]. Invert then leaves
        // [1].
        a.findViewById(R.id.words_manage_select_button).performClick();
        pick(3); // add familiar
        pick(5); // add unknown
        assertEquals(Arrays.asList(2, 0), a.mWordsAdapter.mSelectedIndexes);
        a.findViewById(R.id.words_manage_select_button).performClick();
        pick(2); // invert
        assertEquals(Arrays.asList(1), a.mWordsAdapter.mSelectedIndexes);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.words_activity_selected_wrapper).getVisibility());
        ((SwipeLayout) row(a, 0)).getSurfaceView().performClick(); // tap selects
        a.findViewById(R.id.words_manage_mark_button).performClick();
        pick(1);
        assertEquals("已修改2个单词的记忆标记", ShadowToast.getTextOfLatestToast());
        assertEquals(6, memo("ciao"));
        assertEquals(6, memo("acqua"));
        assertTrue(a.mWordsAdapter.mSelectedIndexes.isEmpty());

        a.findViewById(R.id.words_manage_select_button).performClick();
        // After re-marking, the memo values are 6, 6 and 7, so adding the known group selects
        // nothing.
        pick(4); // add known: none left
        assertTrue(a.mWordsAdapter.mSelectedIndexes.isEmpty());
        ((SwipeLayout) row(a, 0)).getSurfaceView().performClick();
        a.findViewById(R.id.words_manage_copy_button).performClick();
        // The menu item with id 0 is disabled; entry 1 copies ciao into the other list.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(0).isEnabled());
        pick(1);
        assertEquals("复制了1个单词", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.words_manage_select_button).performClick();
        pick(1); // all
        a.findViewById(R.id.words_manage_move_button).performClick();
        pick(1);
        // Moving all three skips ciao, already present in the other list from the copy, and moves
        // acqua and bello. That is 2 moved and 1 skipped, and only ciao stays here.
        assertEquals("移动了2个单词, 跳过1重复个单词", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ciao"), rows(a));

        ((SwipeLayout) row(a, 0)).getSurfaceView().performClick();
        a.findViewById(R.id.words_manage_delete_button).performClick();
        // Deleting the last word empties the list, which shows a toast and finishes the activity.
        tap(dialogWith("删除选中的1个单词"), "确定");
        assertEquals("单词本还是空的", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        data.refetchAllWords();
        String other = ListCellAdapter.holder.lists.get(1).unico_id;
        // The other list now holds 3 new words: the copied ciao plus the moved acqua and bello.
        assertEquals(3, data.allWords.stream().filter(w -> w.being.equals("NewAdd") && w.parent_list_unico_id.equals(other)).count());
    }

    @Test
    public void memoFilterChosenWhilePlayingLeavesFewerWords_playGoesOnFromTheFirst() throws Exception {
        WordsActivity a = three(0, 4, 7);
        paid();
        installTts();
        a.findViewById(R.id.words_activity_play_button).performClick();
        ShadowTextToSpeech tts = shadowOf(VoiceTool.shared().textToSpeech);
        // Polls in 10 ms steps, up to 200 times, until the last word bello has been spoken, so the
        // filter is applied mid-loop.
        for (int i = 0; i < 200 && !"bello".equals(tts.getLastSpokenText()); i++) later(10);
        int spoken = tts.getSpokenTextList().size();
        a.mPlayer.mMenuButton.performClick();
        // The unknown filter leaves only ciao. Playback keeps running and, from then on, speaks
        // only ciao and its meaning rather than stopping at a position past the shorter list.
        pick(R.id.option_memo_unknown);
        assertEquals(Arrays.asList("ciao"), rows(a));
        later(1500);
        assertTrue(a.isPlaying);
        assertEquals(new HashSet<>(Arrays.asList("ciao", "你好")), new HashSet<>(tts.getSpokenTextList().subList(spoken, tts.getSpokenTextList().size())));
    }

    @Test
    public void playSpeaksWordThenMeaningInALoop_stop_seek() throws Exception {
        WordsActivity a = three(0, 0, 0);
        paid();
        // Without an installed engine, play shows a dialog asking for the Google text-to-speech
        // engine and does not start.
        a.findViewById(R.id.words_activity_play_button).performClick();
        assertNotNull(dialogWith("需要 Google 文字转语音引擎"));
        assertFalse(a.isPlaying);

        installTts();
        a.findViewById(R.id.words_activity_play_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.words_activity_player_container).getVisibility());
        // the engine reports each utterance done; word, 200 ms, meaning, 500 ms, next word
        ShadowTextToSpeech tts = shadowOf(VoiceTool.shared().textToSpeech);
        // Polls in 100 ms steps, up to 40 times, for eight utterances. The list shows each word
        // followed by its meaning, wrapping back to ciao after bello.
        for (int i = 0; i < 40 && tts.getSpokenTextList().size() < 8; i++) later(100);
        assertEquals(Arrays.asList("ciao", "你好", "acqua", "水", "bello", "美", "ciao", "你好"), tts.getSpokenTextList());

        SeekBar bar = a.mPlayer.mProgressBar;
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // A full seek gesture (start, progress 70, stop) moves playback to the third word, index
        // 2, which is spoken at once.
        seek.onStartTrackingTouch(bar);
        later(700);
        seek.onProgressChanged(bar, 70, true);
        seek.onStopTrackingTouch(bar);
        assertEquals(2, a.mPlayingIndex);
        assertEquals("bello", tts.getLastSpokenText());
        // Swipes are refused while playing.
        drag(row(a, 0), -100);
        assertEquals("无效的操作, 请结束单词播放", ShadowToast.getTextOfLatestToast());

        // The play button stops playback and brings back the menu buttons. After one second to
        // settle, no further utterances arrive in the next two seconds.
        a.mPlayer.mPlayButton.performClick();
        assertFalse(a.isPlaying);
        assertEquals(View.VISIBLE, a.findViewById(R.id.words_activity_menu_buttons_card).getVisibility());
        later(1000);
        int n = tts.getSpokenTextList().size();
        later(2000);
        assertEquals(n, tts.getSpokenTextList().size());
    }
}

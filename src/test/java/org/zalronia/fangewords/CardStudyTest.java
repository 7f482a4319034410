/*
 * Robolectric tests of card study, reached from the words screen. Four words are stored with
 * chosen memo values, the card page is opened, and the test swipes cards or presses their buttons.
 * It then checks each word's memo, the word on the top card, the toasts and the completion dialog.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.stone.card.library.CardSlidePanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.WordPagesActivity;
import org.zalronia.fangewords.Study.WordsActivity;

public class CardStudyTest extends StudyTestBase {
    private WordsActivity words;
    private WordPagesActivity pages;
    private CardSlidePanel panel;

    /**
     * Presses the card button on the words screen, keeps the opened page and its card slider, and
     * calls later(500) before any card is read.
     */
    private void study() {
        words.findViewById(R.id.words_activity_card_button).performClick();
        pages = (WordPagesActivity) open(words, WordPagesActivity.class);
        panel = pages.findViewById(R.id.cell_word_card_slider);
        later(500);
    }

    /**
     * The word shown on the top card, read from that card's index label.
     */
    private String top() {
        return ((TextView) panel.viewList.get(0).findViewById(R.id.cell_word_card_index_label)).getText().toString();
    }

    /**
     * Stores ciao, acqua, bello and dado with the given memos, in that order. It also makes the
     * user paid, turns automatic voice off for study and opens the words screen.
     */
    private void open4(int m0, int m1, int m2, int m3) throws Exception {
        word("ciao", "你好", m0, 1);
        word("acqua", "水", m1, 2);
        word("bello", "美", m2, 3);
        word("dado", "骰子", m3, 4);
        paid();
        Settings.setWordsStudyAutoVoice(false);
        words = openWords();
    }

    @Test
    public void cardsSwipedAndButtonsChangeMemo_lastCardStartsNewRound() throws Exception {
        // All four words start at memo 2, so each step below shows a plain change from 2.
        open4(2, 2, 2, 2);
        study();
        assertEquals("ciao", top());
        // A drag of 200 to the right raises ciao from 2 to 3.
        drag(panel, 200);
        assertEquals(3, memo("ciao"));
        assertEquals("acqua", top());
        // A drag of 200 to the left lowers acqua from 2 to 1.
        drag(panel, -200);
        assertEquals(1, memo("acqua"));
        // The next button leaves bello at 2.
        panel.viewList.get(0).findViewById(R.id.cell_word_card_next_button).performClick();
        assertEquals(2, memo("bello"));
        // The pass button sets dado to 7. Because dado was the last card, the pass also starts a
        // new round.
        panel.viewList.get(0).findViewById(R.id.cell_word_card_pass_button).performClick();
        assertEquals(7, memo("dado"));
        assertTrue(ShadowToast.showedToast("已开始新的一轮学习"));
        later(500);
        // dado is above 5 now and left out
        assertEquals("ciao", top());
    }

    @Test
    public void deckSkipsLearnedWordsAndResumesAtSavedPosition_memoGoesToTheShownWord() throws Exception {
        // acqua starts at 7, so it is skipped and the deck runs ciao, bello, dado.
        open4(0, 7, 0, 0);
        study();
        assertEquals("ciao", top());
        drag(panel, 200);
        assertEquals("bello", top());
        drag(panel, 200);
        // The memo change goes to the word that was on top, bello; the skipped acqua keeps its 7.
        assertEquals(1, memo("bello"));
        assertEquals(7, memo("acqua"));
        assertEquals("dado", top());
        pages.onBackPressed();
        assertTrue(pages.isFinishing());

        // Reopening study resumes at the saved position, dado, and shows a toast about it.
        study();
        assertEquals("已跳转到上次学习进度", ShadowToast.getTextOfLatestToast());
        assertEquals("dado", top());
        drag(panel, -200);
        // A left drag takes dado from 0 to -1, while ciao keeps the 1 it got earlier.
        assertEquals(-1, memo("dado"));
        assertEquals(1, memo("ciao"));
    }

    @Test
    public void allLearnedShowsDoneDialog_finishCloses_restartResetsMemos_seekJumps() throws Exception {
        // Every word starts at 6, so no card is left to study and the completion dialog appears at
        // once.
        open4(6, 6, 6, 6);
        study();
        tap(dialogWith("恭喜！您完成所有的单词记忆"), "完成学习");
        assertTrue(pages.isFinishing());

        study();
        // Restarting sets all four memos back to 0 and shows the deck from ciao.
        tap(dialogWith("恭喜！您完成所有的单词记忆"), "重新开始学习");
        for (String w : new String[]{"ciao", "acqua", "bello", "dado"}) assertEquals(0, memo(w));
        later(500);
        assertEquals("ciao", top());

        pages.findViewById(R.id.activity_word_pages_skip_button).performClick();
        SeekBar bar = pages.findViewById(R.id.activity_word_pages_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Progress 50 on the 0 to 100 bar lands on bello, the third of the four words, as the
        // toast and the top card confirm.
        seek.onProgressChanged(bar, 50, true);
        seek.onStopTrackingTouch(bar);
        assertEquals("已跳转到 bello", ShadowToast.getTextOfLatestToast());
        later(500);
        assertEquals("bello", top());
    }
}

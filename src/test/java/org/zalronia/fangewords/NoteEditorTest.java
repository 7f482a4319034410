/*
 * Tests the note editor, opened with index_string and mean_string extras, by reading the files it
 * writes under the app's files directory. Saving writes the note to appuntis.txt and adds the word
 * to the current list; a second save for the same word updates its meaning instead of adding
 * another. Cancel leaves both files as empty JSON arrays, and a null word shows an error toast and
 * closes the editor. The last test also covers SecActivity's exit button and WordCellAdapter's
 * rows.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.zalronia.fangewords.Bin.Adapter.WordCellAdapter;
import org.zalronia.fangewords.Bin.SecActivity;
import org.zalronia.fangewords.Detail.NoteEditorActivity;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

import java.io.File;
import java.nio.file.Files;

public class NoteEditorTest extends StudyTestBase {

    /**
     * Builds and fully sets up a new editor instance for each call, so reopening shows what the
     * earlier save stored.
     */
    private NoteEditorActivity editor(String word, String mean) {
        Intent i = new Intent(app, NoteEditorActivity.class).putExtra("index_string", word).putExtra("mean_string", mean);
        return Robolectric.buildActivity(NoteEditorActivity.class, i).setup().get();
    }

    /**
     * Reads the whole file as UTF-8 and throws if it is missing, so any assertion on its content
     * also requires the file to exist.
     */
    private String stored(String file) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), file).toPath()), "UTF-8");
    }

    private static String text(NoteEditorActivity e, int id) {
        return ((EditText) e.findViewById(id)).getText().toString();
    }

    @Test
    public void saveStoresNoteAndCreatesWordInCurrentList_thenUpdatesItsMeaning() throws Exception {
        search = launchSearch();
        NoteEditorActivity e = editor("ciao", "你好");
        assertEquals("ciao", text(e, R.id.note_editor_textview_index));
        assertEquals("你好", text(e, R.id.note_editor_textview_mean));
        ((EditText) e.findViewById(R.id.note_editor_textview_content)).setText("saluto");
        e.findViewById(R.id.note_editor_save_button).performClick();
        assertTrue(e.isFinishing());
        // The note is checked as JSON text holding the content key; the word is expected under the
        // unico_id of list 0 in ListCellAdapter.holder.
        assertTrue(stored("appuntis.txt").contains("\"content\":\"saluto\""));
        StudyDataController.shared().refetchAllWords();
        StudyDataController.Model.Word w = StudyDataController.shared().allWords.get(0);
        assertEquals("ciao 你好 " + org.zalronia.fangewords.Study.ListCellAdapter.holder.lists.get(0).unico_id, w.word_string + " " + w.word_key + " " + w.parent_list_unico_id);

        // Reopened with a different meaning extra, the editor still shows the stored meaning and
        // the stored note, so saved data wins over the intent's meaning.
        e = editor("ciao", "other");
        assertEquals("你好", text(e, R.id.note_editor_textview_mean));
        assertEquals("saluto", text(e, R.id.note_editor_textview_content));
        ((EditText) e.findViewById(R.id.note_editor_textview_mean)).setText("嗨");
        e.findViewById(R.id.note_editor_save_button).performClick();
        StudyDataController.shared().refetchAllWords();
        // Saving the edited meaning replaces word_key on the existing word: the count stays 1.
        assertEquals(1, StudyDataController.shared().allWords.size());
        assertEquals("嗨", StudyDataController.shared().allWords.get(0).word_key);
    }

    @Test
    public void cancelChangesNothing_emptyWordCloses() throws Exception {
        search = launchSearch();
        NoteEditorActivity e = editor("ciao", "你好");
        ((EditText) e.findViewById(R.id.note_editor_textview_content)).setText("saluto");
        e.findViewById(R.id.note_editor_cancel_button).performClick();
        assertTrue(e.isFinishing());
        // After cancel both files read exactly "[]", so nothing was written for this note or word.
        assertEquals("[]", stored("appuntis.txt"));
        assertEquals("[]", stored("words.txt"));

        // A null index_string makes the editor show the error toast and finish.
        e = editor(null, "你好");
        assertEquals("发生错误", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
    }

    @Test
    public void secActivityExitCloses_wordCellAdapterGivesOneRowPerWord() throws Exception {
        SecActivity sec = Robolectric.buildActivity(SecActivity.class).setup().get();
        find(sec.getWindow().getDecorView(), "退出").performClick();
        assertTrue(sec.isFinishing());

        word("ciao", "你好", 0, 1);
        word("acqua", "水", 0, 2);
        // The adapter is built straight over allWords; getView with a null convertView and parent
        // inflates a fresh row whose root id is the swipe cell.
        WordCellAdapter adapter = new WordCellAdapter(StudyDataController.shared().allWords, app);
        assertEquals(2, adapter.getCount());
        assertEquals(R.id.cell_word_list_swipe, adapter.getView(1, null, null).getId());
    }
}

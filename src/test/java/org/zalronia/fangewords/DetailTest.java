/*
 * Robolectric tests of the word detail panel on the search screen. Each test types and chooses a
 * word, then feeds in the dictionary page's answer through alert. The test then checks the HTML
 * the detail web view loads, the mark button and its list menu, the speak and note buttons, and
 * the dictionaries handed to the page when it reports ready. CANE is a canned answer with three
 * dictionaries. Two of them carry text for cane, and the one marked nil is left out of the page.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.PopupMenu;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.zalronia.fangewords.Detail.NoteEditorActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.VoiceTool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DetailTest extends DictTestBase {

    /** What the MDX page alerts for "cane". */
    static final String CANE = "mdxOnGetContents:[[\"Italian Proverbs and Verbs\",\"cane\",\"nil\"],"
            + "[\"Italiano-English Mini\",\"cane\",\"<b>cane</b> <i>n. m.</i> dog\"],"
            + "[\"意汉汉意词典109910单词\",\"cane\",\"狗<br>------------------------------<br>★《意汉词典》★<br>[I.]<br>s.m. 阳性名词<br>"
            + "(1) 狗，犬：<br>un cane fedele 一只忠实的狗<br>portare fuori il cane 遛狗<br>(2) 差劲的人，蹩脚的人：<br>"
            + "È un cane a giocare a calcio. 他踢足球很差劲。\"]]";

    /**
     * Opens the search screen, chooses cane from the suggestions for "ca", and answers with CANE.
     */
    void openCane() throws Exception {
        activity = launchSearch();
        type("ca");
        choose("cane");
        alert(CANE);
    }

    @Test
    public void chosenWordShowsItsEntryWithTitleMeaningsExamplesAndTheUsersNote() throws Exception {
        activity = launchSearch();
        // The note is saved before the detail opens. It contains a tag and a newline, so the test
        // can check that it is escaped and that the line break is kept.
        StudyDataController.shared().modifyOrInsertAppuntoContentBy("cane", "<a> dog\nwoof");
        type("ca");
        choose("cane");
        // Choosing a word asks the page for that word's entry through an mdxGetContents call.
        assertEquals("mdxGetContents(\"cane\")", asked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_detail_container).getVisibility());

        alert(CANE);
        // The assets webSupport folder is the base URL, so relative links in the loaded HTML
        // resolve against the app's assets.
        assertEquals("file:///android_asset/webSupport/", shadowOf(detail().mWebView).getLastLoadDataWithBaseURL().baseUrl);
        String html = html(detail());
        // Everything from the note div onward; the head before it holds the charset meta and the
        // scripts.
        String body = html.substring(html.indexOf("<div id='appuntoDiv'>"));
        assertTrue(html.startsWith("<meta charset=\"utf-8\">") && html.indexOf("</script>") < html.indexOf(body));
        // Expected page: the note comes first, escaped, with its newline turned into a line break.
        // Then come the word and its short meaning, 狗. The Chinese dictionary follows, split into
        // a part-of-speech line, meanings numbered 00 and 01, and their examples as separate
        // Italian and Chinese lines. The English dictionary's HTML follows unchanged. The nil
        // dictionary does not appear.
        assertEquals("<div id='appuntoDiv'>&lt;a&gt; dog<br>woof</div><p id='theIndice'>cane</p><p id='theKeys'>狗</p>"
                + "<div id='main' class='Xpanding'><input class='functionButton' value='详细释义和例句' type='button'/><div class='checkerDIV'>"
                + "<div class=\"property\">s.m. 阳性名词<br></div>"
                + "<span class=\"oneMean\" id='00'><span>狗，犬</span></span>"
                + "<span class='oneFrase'>un cane fedele<br></span><span class='oneFrase'>一只忠实的狗<br></span>"
                + "<span class='oneFrase'>portare fuori il cane<br></span><span class='oneFrase'>遛狗<br></span>"
                + "<span class=\"oneMean\" id='01'><span>差劲的人，蹩脚的人</span></span>"
                + "<span class='oneFrase'>È un cane a giocare a calcio.<br></span><span class='oneFrase'>他踢足球很差劲。<br></span></div></div>"
                + "<div><input class='functionButton' value='Italiano-English Mini' type='button'/>"
                + "<div class='checkerDIV'><b>cane</b> <i>n. m.</i> dog</div></div>", body);
        // The search bar no longer has focus once a word is chosen.
        assertFalse(bar().isSearchBarFocused());
    }

    @Test
    public void partOfSpeechLineWithParenthesesStaysTheKeyOfItsMeanings() throws Exception {
        activity = launchSearch();
        type("ca");
        choose("cane");
        alert("mdxOnGetContents:[[\"Italian Proverbs and Verbs\",\"cane\",\"nil\"],[\"Italiano-English Mini\",\"cane\",\"nil\"],"
                + "[\"意汉汉意词典109910单词\",\"cane\",\"狗<br>------------------------------<br>★《意汉词典》★<br>[I.]<br>"
                + "s.m. (pl. -i) 阳性名词<br>(1) 狗，犬：<br>un cane fedele 一只忠实的狗\"]]");
        String html = html(detail());
        // The whole part-of-speech line, including "(pl. -i)", stays as the property. Only "(1)"
        // starts meaning 00, so the parentheses inside the property line are not read as a meaning
        // number.
        assertTrue(html, html.contains("<div class=\"property\">s.m. (pl. -i) 阳性名词<br></div>"
                + "<span class=\"oneMean\" id='00'><span>狗，犬</span></span><span class='oneFrase'>un cane fedele<br></span>"));
    }

    @Test
    public void markAddsToThePickedOrCurrentListAndUnmarkRemovesFromAll() throws Exception {
        openCane();
        // Adds a second list, Viaggio, and refreshes the adapter, so the list menu has two
        // entries.
        StudyDataController.shared().insertListWithSafeJson(StudyDataController.shared().makeSafeJsonListWith("Viaggio"));
        ListCellAdapter.holder.displayByRule();
        View mark = activity.findViewById(R.id.search_detail_mark_button);

        // The first press opens a popup menu of the lists; item 1 is Viaggio.
        mark.performClick();
        PopupMenu lists = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Viaggio", lists.getMenu().getItem(1).getTitle());
        // Picking item 1 stores cane with key 狗 as a NewAdd word in that list, and the button
        // switches to the marked icon.
        lists.getMenu().performIdentifierAction(1, 0);
        StudyDataController.Model.Word word = lastWord();
        assertEquals("cane 狗 NewAdd " + ListCellAdapter.holder.lists.get(1).unico_id,
                word.word_string + " " + word.word_key + " " + word.being + " " + word.parent_list_unico_id);
        assertTrue(shows(mark, R.drawable.search_detail_icon_marked));

        // Pressing again on a marked word sets it to Archived, and the button goes back to the
        // unmarked icon.
        mark.performClick();
        assertEquals("Archived", word.being);
        assertTrue(shows(mark, R.drawable.search_detail_icon_mark));

        // the removed word's detail opened again shows it unmarked, and marking adds it back
        activity.onBackPressed();
        // Focuses the search bar again so cane can be chosen once more from the suggestions.
        bar().setSearchFocused(true);
        idle();
        choose("cane");
        alert(CANE);
        mark = activity.findViewById(R.id.search_detail_mark_button);
        assertTrue(shows(mark, R.drawable.search_detail_icon_mark));

        // With asking each time turned off, marking adds the word straight to list 0. The latest
        // popup is still the earlier one, which shows that no menu opened.
        Settings.setAskEachTime(false);
        mark.performClick();
        assertEquals(lists, ShadowPopupMenu.getLatestPopupMenu());
        assertEquals("cane NewAdd " + ListCellAdapter.holder.lists.get(0).unico_id,
                lastWord().word_string + " " + lastWord().being + " " + lastWord().parent_list_unico_id);
        assertTrue(shows(mark, R.drawable.search_detail_icon_marked));
    }

    @Test
    public void readyPageGetsTheShippedDictionariesCopiedToStorageAsBase64() throws Exception {
        // External storage is mounted so the dictionary files can be copied out to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = launchSearch();
        // When the page reports ready, the app answers with an mdxMakeObject call that takes one
        // string argument.
        alert("mdxOnDocumentReady");
        String js = asked();
        assertTrue(js, js.startsWith("mdxMakeObject(\"") && js.endsWith("\")"));
        // The argument is a JSON string literal, so wrapping it in brackets lets JSONArray undo
        // its quoting.
        String joined = new JSONArray("[" + js.substring("mdxMakeObject(".length(), js.length() - 1) + "]").getString(0);

        List<String> sent = new ArrayList<>(), shipped = new ArrayList<>();
        // Parts are separated by "<mdx>", and each part is the Base64 of one file. Both sides are
        // compared as byte lists after sorting, so the order in which files are sent does not
        // matter.
        for (String part : joined.split("<mdx>")) sent.add(Arrays.toString(Base64.getDecoder().decode(part)));
        String[] names = new File("src/main/assets/mdxFiles").list();
        for (String name : names) shipped.add(Arrays.toString(Files.readAllBytes(Paths.get("src/main/assets/mdxFiles", name))));
        Collections.sort(sent);
        Collections.sort(shipped);
        assertEquals(3, sent.size());
        assertEquals(shipped, sent);
        // The same file names must also appear under Zalronia/Mdx on external storage.
        String[] copied = new File(Environment.getExternalStorageDirectory(), "Zalronia/Mdx").list();
        Arrays.sort(names);
        Arrays.sort(copied);
        assertArrayEquals(names, copied);
    }

    /**
     * The word added most recently, which is the last one in allWords.
     */
    StudyDataController.Model.Word lastWord() {
        return StudyDataController.shared().allWords.get(StudyDataController.shared().allWords.size() - 1);
    }

    /**
     * Compares drawables by their constant state, because each getDrawable call returns a new
     * object.
     */
    boolean shows(View button, int drawable) {
        return button.getBackground().getConstantState().equals(ResourcesCompat.getDrawable(activity.getResources(), drawable, null).getConstantState());
    }

    @Test
    public void speakIsForPaidUsersAndNoteOpensTheEditor() throws Exception {
        openCane();
        ShadowTextToSpeech tts = shadowOf(VoiceTool.shared().textToSpeech);
        View speak = activity.findViewById(R.id.search_detail_voice_button);

        // For an unpaid user, speak only shows the activation dialog and nothing is spoken.
        loginPaid(false);
        speak.performClick();
        assertNotNull(dialogWith("激活方格单词后即可使用"));
        assertNull(tts.getLastSpokenText());

        loginPaid(true);
        speak.performClick(); // no Italian voice yet
        // The missing-language dialog names Italian in the device's display language.
        assertNotNull(dialogWith("这种语言不可用: " + Locale.ITALIAN.getDisplayName()));
        assertNull(tts.getLastSpokenText());
        // Making Italy's locale available lets the word be spoken, and the install offer for the
        // Google TTS engine is still shown.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        speak.performClick();
        assertEquals("cane", tts.getLastSpokenText());
        assertNotNull(dialogWith("需要 Google 文字转语音引擎"));

        // The note button starts NoteEditorActivity and passes the word and its meaning as extras.
        activity.findViewById(R.id.search_detail_note_button).performClick();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("cane 狗", note.getStringExtra("index_string") + " " + note.getStringExtra("mean_string"));
    }
}

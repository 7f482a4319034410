/*
 * Tests that sync study data with the stub server. Data is uploaded with the sync button, read
 * back directly from the download endpoint, cleared through the developer menu and downloaded
 * again. Old-version data is merged and synced, and failures of backup, upload, parsing and
 * download must stop the sync with a warning and leave local lists alone. launchAs logs in a paid
 * user, newList creates a list through the add popup, sync clicks the sync button and waits for a
 * dialog, click presses a dialog button, and lists joins the current list names.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.zalronia.fangewords.Detail.NoteEditorActivity;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

import java.io.File;

public class SyncTest extends ServerTestBase {

    /**
     * The user is marked paid so the sync button starts a sync rather than showing the activation
     * alert.
     */
    private SearchActivity launchAs(String email) throws Exception {
        SearchActivity activity = launchSearch();
        Settings.saveUserInfo(email, "nick");
        Settings.setHasPaid(true);
        return activity;
    }

    private static void click(String dialogText, int button) {
        ((AlertDialog) dialogWith(dialogText)).getButton(button).performClick();
        idle();
    }

    /**
     * The sync answers off the main thread, so this waits until a dialog with the expected text
     * has appeared.
     */
    private static void sync(SearchActivity activity, String answer) throws Exception {
        activity.findViewById(R.id.word_list_top_action_sync).performClick();
        waitFor(answer, () -> dialogWith(answer) != null);
    }

    /**
     * Each name is followed by ";". The default list alone gives "新的单词本;".
     */
    private static String lists() {
        StringBuilder names = new StringBuilder();
        for (StudyDataController.Model.WordList list : ListCellAdapter.holder.lists) names.append(list.list_name).append(';');
        return names.toString();
    }

    @Test
    public void syncUploadsListWordAndNoteAndBringsThemBackAfterClearing() throws Exception {
        SearchActivity activity = launchAs("sync+it@example.com"); // "+" reaches the server as it is
        newList("同步单词本");
        // Opens the note editor for the word "gatto" with its meaning and saves a note, so the
        // upload holds a list, a word and a note.
        Intent note = new Intent(app, NoteEditorActivity.class).putExtra("index_string", "gatto").putExtra("mean_string", "猫");
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, note).setup().get();
        ((EditText) editor.findViewById(R.id.note_editor_textview_content)).setText("il gatto nero");
        editor.findViewById(R.id.note_editor_save_button).performClick();

        sync(activity, "同步数据已完成准备"); // then it offers the old-version data
        // The negative button declines the old-version data offered after the sync.
        click("同步数据已完成准备", AlertDialog.BUTTON_NEGATIVE);
        // Uri.encode turns "+" into "%2B". Sent raw in a form body it would read as a space and
        // name another user.
        String held = http(serverUrl + "/app/download_study_data", "user_email=" + Uri.encode("sync+it@example.com"));
        assertTrue(held, held.contains("同步单词本") && held.contains("\"gatto\"") && held.contains("il gatto nero"));

        drawer(activity, R.id.app_menu_item_developer);
        popup(2); // 清除学习数据
        assertEquals("操作成功", toast());
        // Clearing leaves only the default list and no words.
        assertEquals("新的单词本;", lists());
        assertTrue(StudyDataController.shared().allWords.isEmpty());

        sync(activity, "同步数据已完成准备");
        assertTrue(lists(), lists().contains("同步单词本"));
        assertEquals("猫", StudyDataController.shared().allWords.get(0).word_key);
        assertEquals("il gatto nero", StudyDataController.shared().allAppuntis.get(0).content);
        // No download dialog is left showing after the data comes back.
        assertNull(dialogWith("开始下载学习数据"));
    }

    @Test
    public void oldVersionDataIsMergedThenSynced() throws Exception {
        SearchActivity activity = launchAs("old@example.com");

        drawer(activity, R.id.app_menu_item_developer);
        popup(1); // 同步iOS版学习数据: nothing to upload yet
        waitFor("ask", () -> dialogWith("看起来似乎您还没有学习数据") != null);
        click("看起来似乎您还没有学习数据", AlertDialog.BUTTON_POSITIVE); // 合并旧版数据
        waitFor("sync after merge", () -> dialogWith("同步成功") != null);

        // The merge adds the old list after the default one, with four words and a note, and
        // records that the conversion was done.
        assertEquals("新的单词本;旧版单词本;", lists());
        assertEquals(4, StudyDataController.shared().allWords.size());
        assertEquals("a casa = 在家", StudyDataController.shared().allAppuntis.get(0).content);
        assertTrue(Settings.hasTransformedOldData());
        // The merged data reached the server, since the stored study data holds a merged word.
        assertTrue(http(serverUrl + "/app/download_study_data", "user_email=old@example.com").contains("amico"));
    }

    /**
     * Creates an empty list with this name through the add popup and the input dialog.
     */
    private static void newList(String name) {
        SearchActivity.instance.findViewById(R.id.word_list_top_action_add).performClick();
        popup(1); // 创建空的单词本
        ((EditText) dialogWith("创建新的单词本").findViewById(R.id.dialog_single_input)).setText(name);
        click("创建新的单词本", AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void failedUploadOrBackupStopsTheSyncWithAWarningAndKeepsLocalData() throws Exception {
        SearchActivity activity = launchAs("keep@example.com");
        newList("甲");
        File backups = new File(Environment.getExternalStorageDirectory(), "Zalronia/Backups");
        backups.getParentFile().mkdirs();
        // A plain file at the backups path keeps the folder from being created, so the backup
        // before the sync fails.
        backups.createNewFile(); // no backup folder can be made
        sync(activity, "无法备份本地数据");
        assertTrue(lists(), lists().contains("甲"));
        // The warning stops the sync before the download dialog, and the local list is still
        // there.
        assertNull(dialogWith("开始下载学习数据"));
        backups.delete();
        sync(activity, "同步数据已完成准备");
        click("同步数据已完成准备", AlertDialog.BUTTON_NEGATIVE);

        newList("乙"); // not yet on the server, which now fails to store it
        // A folder at the server's temporary file path makes the server's write of this user's
        // data fail.
        File store = new File(serverData, "study/keep@example.com.json.tmp");
        store.mkdirs();
        try {
            sync(activity, "无法上传数据");
        } finally {
            // The folder is empty, so delete removes it and the server can store again.
            store.delete();
        }
        assertTrue(lists(), lists().contains("乙"));
        assertNull(dialogWith("开始上传学习数据"));
    }

    @Test
    public void syncShowsFailureWhenServerAnswersNoJsonOrNothing() throws Exception {
        SearchActivity activity = launchAs("fail@example.com");
        // The server name points at an HTML page; ServerInfo.init rebuilds every URL from it, so
        // the sync gets an answer that isn't its JSON.
        Settings.setServerName(serverUrl + "/app/books?at="); // a page, not the data
        ServerInfo.init();
        sync(activity, "服务器数据解析失败");

        // An address with nothing behind it makes the download itself fail.
        Settings.setServerName(serverUrl + "/nowhere");
        ServerInfo.init();
        sync(activity, "无法下载数据");
        // The failed download added no old-version list.
        assertFalse(lists().contains("旧版"));

        drawer(activity, R.id.app_menu_item_developer);
        popup(1); // 同步iOS版学习数据: the old-version data can't be had either
        waitFor("ask", () -> dialogWith("看起来似乎您还没有学习数据") != null);
        click("看起来似乎您还没有学习数据", AlertDialog.BUTTON_POSITIVE);
        waitFor("failure", () -> dialogWith("旧版数据迁移失败") != null);
    }
}

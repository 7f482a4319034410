/*
 * Tests the update check, the server address dialog, translation in the search bar and voice
 * search against the stub server. The update tests change the server's settings file and put it
 * back in a finally block. Translation tests type into the search bar, switch the search mode
 * through the menu popup and check the detail page and the history for the word and meaning. Voice
 * tests register a speech recognizer with the package manager, or leave it out, and check the
 * recognizer intents and the install-help post.
 */
package org.zalronia.fangewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.zalronia.fangewords.Detail.SearchDetailFragment;
import org.zalronia.fangewords.Discover.PostActivity;
import org.zalronia.fangewords.Hover.HoverDetailView;
import org.zalronia.fangewords.Search.MdxService;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Search.SearchController;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateAndTranslateTest extends ServerTestBase {

    @Test
    public void manualUpdateCheckToastsWhenTheVersionIsCurrent() throws Exception {
        // With the server reporting the current version, a manual check only toasts and shows no
        // update dialog.
        SearchActivity activity = launchSearch();
        drawer(activity, R.id.app_menu_item_check_update);
        waitToast("当前版本是最新的");
        assertNull(dialogWith("当前版本将在"));
    }

    @Test
    public void manualUpdateCheckOffersAnotherVersion() throws Exception {
        // Rewrites the stub server's settings with another version, a description and a download
        // link. The finally block restores the bytes read first, so other tests see the original
        // file.
        File settings = new File(serverData, "settings.properties");
        byte[] current = Files.readAllBytes(settings.toPath());
        Files.write(settings.toPath(), "version=5.1.0\nupdate_description=5.1.0 新版\ndownload_url=https://download.example/f.apk\n".getBytes("UTF-8"));
        try {
            SearchActivity activity = launchSearch();
            drawer(activity, R.id.app_menu_item_check_update);
            waitFor("update dialog", () -> dialogWith("当前版本将在5天后失效") != null);
            AlertDialog update = (AlertDialog) dialogWith("当前版本将在5天后失效");
            assertTrue(texts(update.getWindow().getDecorView()).toString().contains("5.1.0 新版"));
            // The negative button skips the update for today, stored as today's time string.
            update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 今天不再提示
            assertEquals(org.zalronia.fangewords.Permission.LimitFunction.makeTodayTimeString(), Settings.getLatestSkipDay());
        } finally {
            Files.write(settings.toPath(), current);
        }
    }

    /**
     * Opens the server address dialog from the developer menu. A non-null address is typed into
     * its field; null leaves the field as it was filled.
     */
    private static AlertDialog serverDialog(SearchActivity activity, String address) {
        drawer(activity, R.id.app_menu_item_developer);
        popup(3); // 修改服务器地址
        AlertDialog dialog = (AlertDialog) dialogWith("修改方格单词服务器地址");
        if (address != null) ((EditText) dialog.findViewById(R.id.dialog_single_input)).setText(address);
        return dialog;
    }

    @Test
    public void serverAddressRefusesEmptyMovesEveryUrlAndRestoresDefault() throws Exception {
        SearchActivity activity = launchSearch();
        AlertDialog dialog = serverDialog(activity, null);
        assertEquals(serverUrl.replace("http://", ""), ((EditText) dialog.findViewById(R.id.dialog_single_input)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_single_input)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("服务器地址不能为空哦", toast());
        // An empty address is refused with a toast, and the URL root stays as it was.
        assertEquals(serverUrl, ServerInfo.urlRoot);

        serverDialog(activity, "127.0.0.1:9").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("修改服务器地址成功", toast());
        for (String url : Arrays.asList(ServerInfo.urlMulticontents(), ServerInfo.urlGoogleTranslate(), ServerInfo.urlLogin(),
                ServerInfo.urlDownloadStudyData(), ServerInfo.urlUpdateVersionCheck(), ServerInfo.urlNegozio())) {
            assertTrue(url, url.startsWith("http://127.0.0.1:9/"));
        }

        // The neutral button restores the default hosts, checked here through two of the built
        // URLs.
        serverDialog(activity, null).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 恢复默认
        idle();
        assertEquals("恢复服务器地址成功", toast());
        assertEquals("https://203.0.113.10/app/upload_study_data", ServerInfo.urlUploadStudyData());
        assertEquals("https://203.0.113.20/Home/Tools/Google/GoogleTranslateV5.0.php", ServerInfo.urlGoogleTranslate());
    }

    /**
     * Logs in a paid user, focuses the search bar and types the text. It waits until the typing's
     * own search has settled on "displaying_" or "displaying_super", then switches the mode so the
     * text is translated.
     */
    private SearchActivity launchTyping(String text) throws Exception {
        SearchActivity activity = launchSearch();
        Settings.saveUserInfo("demo@example.com", "演示用户");
        Settings.setHasPaid(true);
        FloatingSearchView bar = activity.mSearchBarFragment.mSearchView;
        bar.setSearchFocused(true);
        ((EditText) bar.findViewById(R.id.search_bar_text)).setText(text);
        // typing's own (quick) search is done before the mode is chosen
        waitFor("quick search", () -> String.valueOf(SearchController.shared().getDisplayingMode()).matches("displaying_(super)?"));
        googleItZh(activity);
        return activity;
    }

    /**
     * The second child of the menu view opens the search mode popup, and this picks the Chinese
     * translation mode in it.
     */
    private static void googleItZh(SearchActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.menu_view)).getChildAt(1).performClick();
        popup(R.id.item_search_mode_google_it_zh);
    }

    /** The detail shows the word and its translation once the MDX page answers (here: no dictionary entry). */
    private static void assertDetail(SearchActivity activity, String word, String meaning) throws Exception {
        waitFor("detail", () -> activity.getSupportFragmentManager().findFragmentById(R.id.search_detail_container) != null);
        SearchDetailFragment detail = (SearchDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_detail_container);
        // Renders the MDX page with an empty result "[]", the no-dictionary-entry case, so the
        // page's HTML can be read.
        MdxService.holder.renderHtmlStringByResultString("[]");
        String html = shadowOf(detail.mWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p id='theIndice'>" + word + "</p><p id='theKeys'>" + meaning + "</p>"));
        // The history keeps the pair as a JSON array of word and meaning.
        assertTrue(StudyDataController.shared().allHistories.toString().contains("[\"" + word + "\",\"" + meaning + "\"]"));
    }

    @Test
    public void googleModeTranslatesTheTypedWordIntoTheDetail() throws Exception {
        SearchActivity activity = launchTyping("ciao");
        assertDetail(activity, "ciao", "你好");
    }

    @Test
    public void googleModeSendsTheWholeTextWithItsAmpersand() throws Exception {
        // The whole text must reach the translator: a text cut at "&" would not come back as the
        // full translated pair.
        launchTyping("pane&vino");
        waitFor("translation", () -> StudyDataController.shared().allHistories.toString().contains("[\"pane&vino\",\"面包&葡萄酒\"]"));
    }

    @Test
    public void googleModeGivesNoResultRowForUnknownWordAndUnpaidAlertWhenUnpaid() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // global lookup on, for the copied word below
        SearchActivity activity = launchTyping("xyzzy");
        waitFor("no result", () -> SearchController.shared().getDisplayingMode() == SearchController.DisplayingMode.NoResult);
        List<? extends SearchSuggestion> rows = ((SearchSuggestionsAdapter) ((android.support.v7.widget.RecyclerView)
                activity.findViewById(R.id.suggestions_list)).getAdapter()).getDataSet();
        assertEquals(1, rows.size());
        assertEquals("无结果", rows.get(0).getBody());

        Settings.setHasPaid(false);
        googleItZh(activity);
        idle();
        assertNotNull(dialogWith("激活方格单词后即可使用"));
        // Gives any background translation time to answer before checking that no detail was
        // opened.
        Thread.sleep(300);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.search_detail_container));

        // Copying a word to the clipboard is what starts the global lookup and its hover card.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "gatto"));
        waitFor("hover card", () -> card() != null); // with the translation's try-it answer
        assertEquals("[gatto, 本次翻译用到了方格单词的付费算法，想要试试吗?]", texts(card()).toString());
    }

    /**
     * Looks through the views added to the window manager for the hover card; null while none is
     * shown.
     */
    private View card() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (v instanceof HoverDetailView) return v;
        }
        return null;
    }

    /**
     * Runs the main looper for 600 ms so the mic view has its handlers, then returns the first
     * child of the menu view.
     */
    private static View mic(SearchActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the mic gets its handlers
        return ((ViewGroup) activity.findViewById(R.id.menu_view)).getChildAt(0);
    }

    @Test
    public void voiceSearchResultIsTranslatedIntoTheDetail() throws Exception {
        ComponentName google = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(google);
        IntentFilter speech = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speech.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(google, speech);
        SearchActivity activity = launchSearch();
        Settings.saveUserInfo("demo@example.com", "演示用户");
        Settings.setHasPaid(true);

        mic(activity).performClick();
        assertEquals("it", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        mic(activity).performLongClick(); // Chinese
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("zh_CN", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The recognizer returns two candidates; only the first is translated, as the toast and
        // the detail show.
        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("猫", "毛")));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, said);

        assertEquals("开始翻译 猫", toast());
        assertDetail(activity, "猫", "gatto");
    }

    @Test
    public void micWithoutGoogleAppExplainsAndOpensTheInstallationPost() throws Exception {
        SearchActivity activity = launchSearch();
        mic(activity).performClick();
        ((AlertDialog) dialogWith("需要 Google 语音识别")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PostActivity post = started(activity, PostActivity.class);
        assertEquals(serverUrl + "/post/关于语音识别和翻译?device=Android", shadowOf(post.mWebView).getLastLoadedUrl());
        assertFalse(http(serverUrl + "/post/" + Uri.encode("关于语音识别和翻译"), null).contains("没有这篇文章"));
    }
}

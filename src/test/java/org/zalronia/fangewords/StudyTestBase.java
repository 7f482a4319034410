package org.zalronia.fangewords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Study.WordsActivity;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.SupportTools;

import java.time.Duration;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the study screens: words put in the current list, screens opened as a user does, gestures. */
public abstract class StudyTestBase extends AppTestBase {
    protected SearchActivity search;
    private int order;

    /** Puts a word in the current list as the book store does (memo and day as a synced word may have). */
    protected void word(String word, String mean, int memo, int day) throws Exception {
        if (search == null) search = launchSearch();
        StudyDataController data = StudyDataController.shared();
        JSONObject json = data.makeSafeJsonWordWith(ListCellAdapter.holder.lists.get(Settings.getCurrentListIndex()).unico_id, word, mean, order++);
        json.put("memo", memo).put("created_at", "2024-01-0" + day);
        data.insertWordWithSafeJson(json);
    }

    /** Logged in and paid (paid is set by test code only). */
    protected static void paid() {
        Settings.mUserEmail = "a@b.it";
        Settings.setHasPaid(true);
    }

    protected static int memo(String word) {
        return StudyDataController.shared().allWords.stream()
                .filter(w -> w.word_string.equals(word) && w.being.equals("NewAdd")).findFirst().get().memo;
    }

    /** The words the words screen shows, top down. */
    protected static List<String> rows(WordsActivity a) {
        idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.word_list.getChildCount(); i++) {
            TextView t = a.word_list.getChildAt(i).findViewById(R.id.cell_word_list_index_label);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    protected static View row(WordsActivity a, int i) {
        idle();
        return a.word_list.getChildAt(i + 1);
    }

    /** The Google TTS engine installed, Italian and Chinese voices available. */
    protected void installTts() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.tts";
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
    }

    /** Taps the current list on the search screen and opens the words screen it starts. */
    protected WordsActivity openWords() {
        search.findViewById(R.id.word_list_card_current_list_wrapper).performClick();
        return (WordsActivity) open(search, WordsActivity.class);
    }

    protected static Activity open(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " but " + intent);
        }
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    protected static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Chooses an item of the popup menu shown last. */
    protected static void pick(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** Taps the view showing this text in the dialog. */
    protected static void tap(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    protected static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A finger put down in the middle of the view and moved sideways by dx dp, then lifted. */
    protected static void drag(View v, int dxDp) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dx = SupportTools.dpToPx(dxDp);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x, x + dx, x + dx};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }
}

/*
 * Edits the note and the meaning for one index string. showUP passes the index and meaning as
 * extras. onCreate wires the cancel and save buttons, then fills the fields from those extras and
 * from StudyDataController's shared words and notes. Saving writes the note, then either creates a
 * word in the current list or updates an existing word's meaning. It sets
 * SearchDetailFragment.shouldRefresh so the detail screen renders again on resume, then closes.
 */
package org.zalronia.fangewords.Detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.stream.Collectors;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONObject;

public class NoteEditorActivity extends AppCompatActivity {


    /**
     * Set only when a word with this index string and being "NewAdd" exists; null means saving
     * creates a new word instead of updating one.
     */
    StudyDataController.Model.Word mCurrentWord;

    EditText mEditText_Index;
    EditText mEditText_Mean;
    EditText mEditText_Content;

    /**
     * Neither string is null after setupAllEditText, because missing extras become empty strings.
     */
    String index_string;
    String mean_string;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);

        // The buttons are wired before the fields are filled; the click handlers read the fields
        // only when clicked.
        setupTopActionButtons();
        setupAllEditText();

    }

    public static void showUP(Context context, String index_string, String mean_string) {
        Intent intent = new Intent(context, NoteEditorActivity.class);
        intent.putExtra("index_string", index_string);
        intent.putExtra("mean_string", mean_string);

        context.startActivity(intent);
    }

    /**
     * 填充各 Text Input 的内容
     */
    public void setupAllEditText() {
        Intent intent = getIntent();
        index_string = intent.getStringExtra("index_string");
        mean_string = intent.getStringExtra("mean_string");

        // Turning null into "" lets the single isEmpty check below reject both a missing and an
        // empty index.
        if (index_string == null) {
            index_string = "";
        }
        if (mean_string == null) {
            mean_string = "";
        }

        // Without an index string there is nothing to edit, so the screen closes, and return skips
        // the rest of the setup.
        if (index_string.isEmpty()) {
            SupportTools.showToastBy("发生错误");
            finish();
            return;
        }

        mEditText_Index = findViewById(R.id.note_editor_textview_index);
        mEditText_Mean = findViewById(R.id.note_editor_textview_mean);
        mEditText_Content = findViewById(R.id.note_editor_textview_content);

        // If several lists hold the same word as "NewAdd", only the first match is used.
        List<StudyDataController.Model.Word> currentWords = StudyDataController.shared().allWords.stream().filter(
                word -> (word.word_string.equals(index_string) && word.being.equals("NewAdd"))
        ).collect(Collectors.toList());
        mCurrentWord = (currentWords.size() > 0) ? currentWords.get(0) : null;

        // An existing word's stored meaning takes precedence over the meaning passed in the
        // intent.
        if (mCurrentWord != null) {
            mEditText_Index.setText(index_string);
            mEditText_Mean.setText(mCurrentWord.word_key);
        } else {
            mEditText_Index.setText(index_string);
            mEditText_Mean.setText(mean_string);
        }

        // Notes are matched by parent_word alone, and only the first note's content is shown.
        List<StudyDataController.Model.Appunto> currentAppunti = StudyDataController.shared().allAppuntis.stream().filter(
                appunto -> (appunto.parent_word.equals(index_string))
        ).collect(Collectors.toList());

        if (currentAppunti.size() > 0) {
            mEditText_Content.setText(currentAppunti.get(0).content);
        }
    }

    /**
     * 顶部的取消与保存按钮
     */
    public void setupTopActionButtons() {
        View cancelButton = findViewById(R.id.note_editor_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View doneButton = findViewById(R.id.note_editor_save_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // details
                String newAppuntiString = mEditText_Content.getText().toString();
                // An empty note is not written, so clearing the content field leaves any stored
                // note unchanged.
                if (newAppuntiString != null && !newAppuntiString.isEmpty()) {
                    StudyDataController.shared().modifyOrInsertAppuntoContentBy(index_string, newAppuntiString);
                }

                if (mCurrentWord == null) {
                    // 不是单词, 此时用户输入注释时, 为用户创建单词
                    String listUnicoId = ListCellAdapter.holder.lists.get(Settings.getCurrentListIndex()).unico_id; // 获取当前列表
                    JSONObject wordJson = StudyDataController.shared().makeSafeJsonWordWith(
                            listUnicoId,
                            index_string,
                            mEditText_Mean.getText().toString(),
                            null
                    );
                    // If makeSafeJsonWordWith returns null, nothing is inserted, and the screen
                    // still closes below.
                    if (wordJson != null) {
                        StudyDataController.shared().insertWordWithSafeJson(wordJson);
                    }
                } else {
                    // 是单词, 且语义发生了变化(包括空变成有和有变成无), 此时更新单词语义
                    if (mCurrentWord.word_key.equals(mEditText_Mean.getText().toString()) == false) {
                        StudyDataController.shared().modifyWordMeanBy(
                                mCurrentWord.word_string,
                                mEditText_Mean.getText().toString()
                        );
                    }
                }

                // SearchDetailFragment.onResume reads this flag and renders the entry again.
                SearchDetailFragment.shouldRefresh = true;
                finish();
            }
        });
    }


}

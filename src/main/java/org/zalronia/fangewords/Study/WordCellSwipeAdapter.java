/*
 * Turns the word list held by a WordsActivity into swipeable list rows, each showing a word, its
 * key, its first note and a colored memo mark. The swipe library calls generateView to build a row
 * and register its two drag edges, then fillValues to bind a row to a position. In fillValues, a
 * tap either reveals the word or toggles selection, side buttons delete or edit, and a swipe
 * listener measures the drag in dp and, on release, deletes the word, opens the note editor or
 * sets its memo to 0, 3 or 6. The drag state fields are shared by every row: onStartOpen resets
 * them, onUpdate recolors as bands are crossed, and onHandRelease acts once and clears the opening
 * flag. Display options, memo visibility and playback state are read from WordsActivity.instance
 * at each bind and each gesture.
 */
package org.zalronia.fangewords.Study;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.zalronia.fangewords.Detail.NoteEditorActivity;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.SupportTools;

/**
 * BaseSwipeAdapter inflates rows through generateView and rebinds them through fillValues;
 * getSwipeLayoutResourceId names the child that is the SwipeLayout.
 */
public class WordCellSwipeAdapter extends BaseSwipeAdapter {
    public WordsActivity parentActivity;
    public Context mContext;
    /**
     * Points at the activity's ruled_words_in_the_list object itself, so every position used below
     * indexes whatever list the activity held at the last notifyDataSetChanged.
     */
    public List<StudyDataController.Model.Word> words;
    /**
     * Set by onStartOpen and cleared by the first onHandRelease after it; onUpdate and
     * onHandRelease do nothing while it is false. One flag serves all rows.
     */
    public boolean isDragMenuOpening = false;
    public boolean isShowingDelete = false;
    /**
     * Memo band last painted on the right wrapper (1, 2 or 3), so the color is set only when the
     * band changes; onStartOpen puts -1 here so the first band reached always paints.
     */
    public Integer showingMemoLevel = 1;
    /**
     * Surface offset in dp from the latest onUpdate: positive when dragged right toward the delete
     * panel, negative when dragged left toward the memo panel; onHandRelease picks its action from
     * it.
     */
    public int mLastUpdatedDragDistance;

    /**
     * Every listener attached by fillValues, kept so a reused row can be stripped of listeners
     * from earlier binds before it gets the new one.
     */
    public ArrayList<SwipeLayout.SwipeListener> mSwipeListeners = new ArrayList<>();

    /**
     * In management mode taps toggle selection, and swipe releases are refused with a toast.
     */
    public boolean isManaging = false;

    Boolean allowSelect = false;
    /**
     * Selected positions, stored as Integer objects so contains and remove match by value rather
     * than by list index.
     */
    public ArrayList<Integer> mSelectedIndexes = new ArrayList<>();


    /**
     * The context must be a WordsActivity; any other context fails the cast with
     * ClassCastException.
     */
    public WordCellSwipeAdapter(Context context ) {
        mContext = context;
        parentActivity = (WordsActivity)mContext;
        words = parentActivity.ruled_words_in_the_list;
        mSelectedIndexes = new ArrayList<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads the activity's list reference before refreshing, so a list the activity has
        // replaced with a new object is picked up and getCount reports its size.
        words = parentActivity.ruled_words_in_the_list;
        super.notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.cell_word_list_swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // PullOut mode slides each side wrapper in beside the surface; the left edge reveals
        // left_wrapper with the delete panel, the right edge reveals right_wrapper, which onUpdate
        // recolors.
        View v = LayoutInflater.from(mContext).inflate(R.layout.cell_word_list_swipe, null);

        SwipeLayout swipeLayout = v.findViewById(R.id.cell_word_list_swipe);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.left_wrapper));
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.right_wrapper));

        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        // The listeners below capture position and current_word, so each rebind of a recycled view
        // must replace them, which is why they are all set again here.
        final StudyDataController.Model.Word current_word = words.get(position);

        final SwipeLayout cell = (SwipeLayout)convertView;

        final ConstraintLayout delete_constraint =
                cell.findViewById(R.id.left_wrapper).findViewById(R.id.words_activity_delete_constraint);
        final LinearLayout mRightWrapper = cell.findViewById(R.id.right_wrapper);
        cell.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WordCellSwipeAdapter.this.isManaging) {
                    if (WordCellSwipeAdapter.this.mSelectedIndexes.contains(new Integer(position))) {
                        WordCellSwipeAdapter.this.hideSelection(cell);
                        // new Integer is needed here: remove(int) would drop the entry at that
                        // index instead of the matching value.
                        WordCellSwipeAdapter.this.mSelectedIndexes.remove(new Integer(position));
                    } else {
                        WordCellSwipeAdapter.this.showSelection(cell);
                        WordCellSwipeAdapter.this.mSelectedIndexes.add(new Integer(position));
                    }
                } else { // 非管理模式, 单击查词
                    // In index-only or key-only display a tap flips the one visible label between
                    // word_string and word_key; in other modes it opens the hover detail for the
                    // word.
                    if (WordsActivity.instance.mOptionDisplay ==
                            Settings.WordsOption.option_display_index||
                            WordsActivity.instance.mOptionDisplay ==
                                    Settings.WordsOption.option_display_mean
                    ) {
                        TextView indexLabel = cell.findViewById(R.id.cell_word_list_index_label);
                        String word_string = WordCellSwipeAdapter
                                .this.words.get(position).word_string;
                        String word_key = WordCellSwipeAdapter
                                .this.words.get(position).word_key;
                        // Judged from the label's current text, so repeated taps alternate:
                        // showing "apple" a tap sets the key, and the next tap sets "apple" again.
                        if (indexLabel.getText().toString().equals(word_string)) {
                            indexLabel.setText(word_key);
                        } else {
                            indexLabel.setText(word_string);
                        }
                    } else {

                        WordsActivity.instance.showHoverDetailBy(
                                current_word.word_string,
                                current_word.word_key);
                    }

                }
            }
        });

        // Deletes only this row's position; the data controller redisplays the list afterwards.
        cell.findViewById(R.id.words_activity_delete_constraint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> indexes = new ArrayList<>();
                indexes.add(new Integer(position));
                StudyDataController.shared().deleteWordsByIndexesThenRedisplay(indexes);
            }
        });
        cell.findViewById(R.id.words_activity_edit_constraint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteEditorActivity.showUP(
                        WordsActivity.instance, current_word.word_string, current_word.word_key);
            }
        });

        SwipeLayout.SwipeListener sl = new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int left_offset, int top_offset) {

                // Bands in dp: right drag beyond 80 slides the delete panel to x 0 once, back
                // between 1 and 80 moves it to -80 dp. Left drag: from 0 down to -59 paints
                // memo_unknown, -60 to -109 memo_known, -110 to -149 memo_familiar; at -150 or
                // beyond no branch matches and the last color stays.
                if (isDragMenuOpening) {
                    // Converted to dp so the thresholds are the same on screens of any density.
                    mLastUpdatedDragDistance = SupportTools.pxToDp(left_offset);
                    if (mLastUpdatedDragDistance > 80) {
                        if (!isShowingDelete) {
                            isShowingDelete = true;
                            delete_constraint.animate().x(SupportTools.dpToPx(0));

                        }
                    } else if (mLastUpdatedDragDistance > 0) {
                        if (isShowingDelete) {
                            isShowingDelete = false;
                            delete_constraint.animate().x(SupportTools.dpToPx(-80));
                        }
                    } else if (mLastUpdatedDragDistance > -60) {
                        if (showingMemoLevel != 1) {
                            showingMemoLevel = 1;
                            mRightWrapper.setBackgroundColor(
                                    MyApplication.getContext().getColor(R.color.memo_unknown));
                        }
                    } else if (mLastUpdatedDragDistance > -110) {
                        if (showingMemoLevel != 2) {
                            showingMemoLevel = 2;
                            mRightWrapper.setBackgroundColor(
                                    MyApplication.getContext().getColor(R.color.memo_known));
                        }
                    } else if (mLastUpdatedDragDistance > -150) {
                        if (showingMemoLevel != 3) {
                            showingMemoLevel = 3;
                            mRightWrapper.setBackgroundColor(
                                    MyApplication.getContext().getColor(R.color.memo_familiar));
                        }
                    }
                }
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Fresh state for each gesture: zero distance, delete panel treated as hidden, and
                // a band value that no branch uses so the first band always repaints.
                isDragMenuOpening = true;
                mLastUpdatedDragDistance = 0;
                isShowingDelete = false;
                showingMemoLevel = -1;
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float v, float v1) {

                // Acting only while the flag is set, and clearing it first, makes each opened
                // gesture trigger at most one action.
                if (isDragMenuOpening) {
                    isDragMenuOpening = false;
                    // 强制复位
                    cell.setDragDistance(0);
                    // The flag is already cleared, so a refused swipe leaves no pending state;
                    // management mode is reported before playback when both hold.
                    if (isManaging || WordsActivity.instance.isPlaying) {
                        if (isManaging) {
                            SupportTools.shared().showToastBy("无效的操作, 请先退出管理模式");
                        } else {
                            SupportTools.shared().showToastBy("无效的操作, 请结束单词播放");
                        }
                        return;
                    }
                    // Same bands as onUpdate plus a dead zone: releases from -4 to 4 dp only
                    // toast. Worked: +85 deletes, +30 opens the note editor, -40 sets memo 0, -80
                    // sets 3, -120 sets 6, and -150 or further does nothing.
                    if (mLastUpdatedDragDistance < 5 &&
                            mLastUpdatedDragDistance > -5) {
                        SupportTools.showToastBy("无操作");
                    } else if (mLastUpdatedDragDistance > 80) {
                        Toast.makeText(mContext,
                                "已删除 " + words.get(position).word_string, Toast.LENGTH_SHORT).show();
                        ArrayList<Integer> indexes = new ArrayList<>();
                        indexes.add(new Integer(position));
                        StudyDataController.shared().deleteWordsByIndexesThenRedisplay(indexes);
                    } else if (mLastUpdatedDragDistance > 0) {
                        NoteEditorActivity.showUP(WordsActivity.instance, current_word.word_string, current_word.word_key);
                    } else if (mLastUpdatedDragDistance > -60) {
                        Toast.makeText(mContext,
                                words.get(position).word_string + " 标记为陌生",Toast.LENGTH_SHORT).show();
                        // The double-brace list holds just this position; the second argument is
                        // the memo value written, 0, 3 or 6 for the three bands.
                        StudyDataController.shared().remarkWordsByIndexesThenRedisplay(
                                new ArrayList<Integer>() {{
                                    add(position);
                                }},
                                0);
                    } else if (mLastUpdatedDragDistance > -110) {
                        Toast.makeText(mContext,
                                words.get(position).word_string + " 标记为认识",Toast.LENGTH_SHORT).show();
                        StudyDataController.shared().remarkWordsByIndexesThenRedisplay(
                                new ArrayList<Integer>() {{
                                    add(position);
                                }},
                                3);
                    } else if (mLastUpdatedDragDistance > -150) {
                        Toast.makeText(mContext,
                                words.get(position).word_string + " 标记为熟悉",Toast.LENGTH_SHORT).show();
                        StudyDataController.shared().remarkWordsByIndexesThenRedisplay(
                                new ArrayList<Integer>() {{
                                    add(position);
                                }},
                                6);
                    }
                }
            }
        };
        // A recycled row can still carry a listener from an earlier bind with a stale position, so
        // each tracked listener is detached from this cell first.
        for (SwipeLayout.SwipeListener tempSwipeListener : mSwipeListeners) {
            cell.removeSwipeListener(tempSwipeListener);
        }
        // The list keeps one listener per cell: the one this cell had is dropped for the new one.
        mSwipeListeners.remove(cell.getTag());
        mSwipeListeners.add(sl);
        // The tag is read on the next bind of this view to drop this listener from
        // mSwipeListeners.
        cell.setTag(sl);
        cell.addSwipeListener(sl);
        cell.getSurfaceView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, "longClick on surface", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // The checked overlay follows mSelectedIndexes only in management mode; outside it the
        // overlay is hidden even if positions are still stored.
        if (isManaging) {
            // 显示已勾选图标
            if (mSelectedIndexes.contains(new Integer(position))) {
                showSelection(cell);
            } else {
                hideSelection(cell);
            }
        } else {
            hideSelection(cell);
        }


        final TextView indexLabel = cell.findViewById(R.id.cell_word_list_index_label);
        final TextView meanLabel = cell.findViewById(R.id.cell_word_list_mean_label);
        final TextView appuntoLabel = cell.findViewById(R.id.cell_word_list_appunto_label);
        // Each bind scans the whole allAppuntis list for notes whose parent_word equals this word;
        // only the first match's content is shown, and only when it is non-null and non-empty.
        List<StudyDataController.Model.Appunto> appuntis =
                StudyDataController.shared().allAppuntis
                        .stream()
                        .filter(appunto -> appunto.parent_word.equals(words.get(position).word_string))
                        .collect(Collectors.toList());
        String appuntoText = null;
        if (appuntis.size() > 0
                && appuntis.get(0).content != null && !appuntis.get(0).content.isEmpty()) {
            appuntoText = appuntis.get(0).content;
        }


        // 有些标记是显示单词的选项
        // 比如标记信息

        ConstraintLayout memo_mark
                = cell.findViewById(R.id.cell_word_memo_mark);

        // Alpha 0 hides the memo mark but keeps its space in the layout.
        if (WordsActivity.instance.mMemoVisible) {
            memo_mark.setAlpha(1);
        } else {
            memo_mark.setAlpha(0);
        }

        /// 全部
        if (WordsActivity.instance.mOptionDisplay == Settings.WordsOption.option_display_all) {
            indexLabel.setText(words.get(position).word_string);
            meanLabel.setText(words.get(position).word_key);
            indexLabel.setVisibility(View.VISIBLE);
            meanLabel.setVisibility(View.VISIBLE);
            if (appuntoText != null) {
                appuntoLabel.setText(appuntoText);
                appuntoLabel.setVisibility(View.VISIBLE);
            } else {
                appuntoLabel.setVisibility(View.GONE);
            }

            final ConstraintLayout wrapper = cell.findViewById(R.id.cell_word_txt_wrapper);
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) wrapper.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, SupportTools.dpToPx(0),
                    layoutParams.rightMargin, SupportTools.dpToPx(0));
            layoutParams.setMarginStart(SupportTools.dpToPx(28));
            wrapper.setLayoutParams(layoutParams);
            indexLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            indexLabel.setTextSize(17);

        } else {
            final ConstraintLayout wrapper = cell.findViewById(R.id.cell_word_txt_wrapper);
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) wrapper.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, SupportTools.dpToPx(10),
                    layoutParams.rightMargin, SupportTools.dpToPx(10));
            layoutParams.setMarginStart(SupportTools.dpToPx(10));
            wrapper.setLayoutParams(layoutParams);
            indexLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            indexLabel.setTextSize(20);
        }
        /// 英文
        if ( WordsActivity.instance.mOptionDisplay == Settings.WordsOption.option_display_index) {
            indexLabel.setVisibility(View.VISIBLE);
            meanLabel.setVisibility(View.GONE);
            appuntoLabel.setVisibility(View.GONE);
            indexLabel.setText(words.get(position).word_string);
        }
        // 汉语
        if ( WordsActivity.instance.mOptionDisplay == Settings.WordsOption.option_display_mean) {
            indexLabel.setVisibility(View.VISIBLE);
            meanLabel.setVisibility(View.GONE);
            appuntoLabel.setVisibility(View.GONE);
            indexLabel.setText(words.get(position).word_key);
        }

        // 设置标记按钮的颜色
        final ConstraintLayout memoMark
                = cell.findViewById(R.id.cell_word_memo_mark);
        // Worked with the swipe values: memo 0 gives red, 3 gives blue and 6 gives green; any memo
        // from 3 to 5 is blue.
        int memo = words.get(position).memo;
        if (memo < 3) {
            memoMark.setBackgroundResource(R.drawable.mark_label_red);
        } else if (memo > 5) {
            memoMark.setBackgroundResource(R.drawable.mark_label_green);
        } else {
            memoMark.setBackgroundResource(R.drawable.mark_label_blue);
        }
    }

    /**
     * Sizes the overlay to the surface's current height before showing it, so it covers the whole
     * row.
     */
    public void showSelection(SwipeLayout cell) {
        ConstraintLayout layout = cell.findViewById(R.id.words_activity_selected_wrapper);

        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = cell.getSurfaceView().getHeight();
        layout.setLayoutParams(layoutParams);
        layout.setVisibility(View.VISIBLE);
    }
    public void hideSelection(SwipeLayout cell) {
        ConstraintLayout layout = cell.findViewById(R.id.words_activity_selected_wrapper);
        layout.setVisibility(View.GONE);
    }


    @Override
    public int getCount() {
        // getItem returns null, so row data must be read from words by position; ids are
        // positions, so they shift when a word is deleted.
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}

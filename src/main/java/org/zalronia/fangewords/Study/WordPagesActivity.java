/*
 * Shows the words of the current list held by WordsActivity as a stack of swipeable cards, where a
 * left drag marks a word unknown, a right drag marks it known, and two card buttons skip or pass
 * it. redisplayByIndex rebuilds the shown list from a start index, keeping only words whose memo
 * is at most 5. When a card vanishes, onCardVanish adds mMemoValue to that word's memo through
 * StudyDataController. When a card is shown, bindHeavyData asks MdxService.holder to render it and
 * fills in up to three example phrases from the shell it hands back. The study position is saved
 * in Settings on back and restored in onCreate, keyed by the list's unico_id.
 */
package org.zalronia.fangewords.Study;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.stone.card.library.CardAdapter;
import com.stone.card.library.CardItemView;
import com.stone.card.library.CardSlidePanel;

import java.util.ArrayList;
import java.util.List;

import org.zalronia.fangewords.Detail.SearchDetailHoverActivity;
import org.zalronia.fangewords.Detail.WordShell;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.MdxService;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.SupportTools;
import org.zalronia.fangewords.Tools.VoiceTool;

public class WordPagesActivity extends FragmentActivity {

    /**
     * Cards currently in the panel, rebuilt as a new list by each redisplayByIndex; indexes passed
     * by the adapter and the card listener refer to this list, not to ruled_words_in_the_list.
     */
    private List<StudyDataController.Model.Word> dataList = new ArrayList<>();

    /**
     * Amount added to the memo of the next card to vanish; drags, the next and pass buttons and
     * bindData write it, and onCardVanish reads it, so it must be set before the card leaves.
     */
    int mMemoValue = 1;
    int MEMO_KNOWN = 1;
    int MEMO_UNKNOWN = -1;
    /**
     * Passing adds 5, so for example memo 1 becomes 6, which is above the limit of 5 that
     * redisplayByIndex keeps; skipping adds 0 and leaves memo unchanged.
     */
    int MEMO_PASS = 5;
    int MEMO_SKIP = 0;

    CardSlidePanel mSlidePanel;
    private CardSlidePanel.CardSwitchListener cardSwitchListener;

    /**
     * Read from Settings in onCreate and flipped by the popup menu; bindData uses it to show or
     * hide each card's memo mark.
     */
    Boolean mMemoLabelVisible;
    /**
     * Set in onShow to the word on display; onBackPressed saves its position and a card tap opens
     * its details.
     */
    StudyDataController.Model.Word mCurrentWord;
    /**
     * Cleared at the start of each bindHeavyData and filled when the dictionary shell for that
     * word arrives.
     */
    WordShell.oneword mCurrentWordShell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupMenuBar and initView run first so the adapter is set before redisplayByIndex's
        // delayed rebuild calls notifyDataSetChanged on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_pages);

        setupMenuBar();

        initView();

        // Read here, before the delayed rebuild makes the panel bind cards, because bindData
        // compares it with true.
        this.mMemoLabelVisible = Settings.getWordsStudyMemoVisibleBy();

        // The saved index points into ruled_words_in_the_list for this list; 0 means start from
        // the beginning, so the toast only appears when resuming further in.
        Integer studyIndex = Settings.getWordsStudyIndexBy(WordsActivity.instance.mCurrentWordList.unico_id);
        if (studyIndex > 0) {
            SupportTools.showToastBy("已跳转到上次学习进度");
        }
        redisplayByIndex(studyIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with MyApplication each time it comes to the front.
        MyApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dictionary service lets go of this screen's card.
        if (MdxService.holder != null) MdxService.holder.setOnMakeWordShellListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stays 0 when no card has been shown or no word matches, so the next visit then starts
        // from the beginning.
        Integer index = 0;
        if (mCurrentWord != null) {
            // Matches by word_string instead of reusing a dataList position, because dataList is
            // offset and filtered; with a start of 10, the third card may be index 12 or later in
            // the full list. The first match wins.
            for (StudyDataController.Model.Word word: WordsActivity.instance.ruled_words_in_the_list) {
                if (word.word_string.equals(mCurrentWord.word_string)) {
                    index = WordsActivity.instance.ruled_words_in_the_list.indexOf(word);
                    break;
                }
            }
        }
        Settings.setWordsStudyIndexBy(WordsActivity.instance.mCurrentWordList.unico_id, index);

        // In quick_card mode, back returns to SearchActivity with CLEAR_TOP, which removes the
        // screens stacked above it; otherwise this screen just finishes.
        if (SearchActivity.instance.mQuickMode == SearchActivity.QuickMode.quick_card) {
            Intent intent = new Intent(WordPagesActivity.this, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Wires the popup menu, the buttons that show and hide the jump panel, and the seek bar that
     * jumps to a position in the list.
     */
    public void setupMenuBar() {
        final ConstraintLayout menu_wrapper = findViewById(R.id.activity_word_pages_skip_wrapper);
        findViewById(R.id.activity_word_pages_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The labels are built from Settings on every tap, so they always offer the
                // opposite of the current state.
                Boolean visible_value = Settings.getWordsStudyMemoVisibleBy();
                String visible_text = visible_value ? "隐藏记忆标记" : "显示记忆标记";
                Boolean auto_voice = Settings.getWordsStudyAutoVoice();
                String voice_text = auto_voice ? "关闭单词阅读" : "打开单词阅读";
                PopupMenu popup = new PopupMenu(WordPagesActivity.this, view);

                popup.getMenu().add(Menu.NONE, 1, 1, visible_text);
                popup.getMenu().add(Menu.NONE, 2, 2, voice_text);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 1: {
                                // Flips the setting and the field, then applies the result to
                                // every view already in the panel, so cards on screen change
                                // without rebinding.
                                Settings.setWordsStudyMemoVisibleBy(!visible_value);
                                mMemoLabelVisible = !visible_value;
                                for (CardItemView cardItemView : mSlidePanel.viewList) {
                                    ConstraintLayout memoMarkLayout = cardItemView.findViewById(R.id.cell_word_card_memo_mark);
                                    if (mMemoLabelVisible) {
                                        memoMarkLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        memoMarkLayout.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // Only the setting is stored; onShow reads it for each new card,
                                // so the change applies from the next card shown.
                                Settings.setWordsStudyAutoVoice(!auto_voice);
                                break;
                            }
                        }
                        return true;
                    }
                });
            }
        });

        findViewById(R.id.activity_word_pages_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows menu_wrapper; the close button hides it, and so does releasing the seek
                // bar.
                menu_wrapper.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.activity_word_pages_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu_wrapper.setVisibility(View.GONE);
            }
        });

        SeekBar seekBar = findViewById(R.id.activity_word_pages_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int indexWithPercent = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress as a percent of the full list to an index; with 40 words, progress
                // 50 gives 0.5 × 40 = 20, and progress 100 gives 40, which is clamped to 39.
                indexWithPercent = (int) (1.0f * progress / 100.0f * (1.0f * WordsActivity.instance.ruled_words_in_the_list.size()));
                if (indexWithPercent >= WordsActivity.instance.ruled_words_in_the_list.size()) {
                    indexWithPercent = WordsActivity.instance.ruled_words_in_the_list.size() - 1;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The jump happens only when the finger lifts, so dragging the bar does not
                // rebuild the cards on every step.
                redisplayByIndex(indexWithPercent);
                menu_wrapper.setVisibility(View.GONE);
                SupportTools.showToastBy("已跳转到 " + WordsActivity.instance.ruled_words_in_the_list.get(indexWithPercent).word_string);
            }
        });

    }

    private void initView() {
        // The switch listener must be in place before the adapter so the panel can report show,
        // move and vanish events for the first cards.
        mSlidePanel = findViewById(R.id.cell_word_card_slider);
        cardSwitchListener = new CardSlidePanel.CardSwitchListener() {

            /**
             * 监听card
             */
            @Override
            public void onCardPositionChanged(View view, int dxDp, int dx) {
                if (view != null) {
                    ImageView stampImageView = view.findViewById(R.id.cell_word_card_stamp);
                    TextView mMeanLabel = view.findViewById(R.id.cell_word_card_mean_label);
                    TextView mFrasiLabel = view.findViewById(R.id.cell_word_card_frasi_label);

                    // A drag to the left marks the word unknown and one to the right marks it
                    // known. No sideways drag leaves mMemoValue unchanged.
                    if (dxDp < 0) {
                        // The stamp image is swapped only when its constant state differs from the
                        // target, so repeated move events in the same direction do not reset the
                        // drawable each time.
                        mMemoValue = MEMO_UNKNOWN;
                        Drawable nowIMG = stampImageView.getDrawable();
                        Drawable rejectedIMG = ResourcesCompat.getDrawable(getResources(), R.drawable.stamp_rejected, null);
                        if (!nowIMG.getConstantState().equals(rejectedIMG.getConstantState())) {
                            stampImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.stamp_rejected, null));
                        }
                    }
                    if (dxDp > 0) {
                        mMemoValue = MEMO_KNOWN;
                        Drawable nowIMG = stampImageView.getDrawable();
                        Drawable approvedIMG = ResourcesCompat.getDrawable(getResources(), R.drawable.stamp_approved, null);
                        if (!nowIMG.getConstantState().equals(approvedIMG.getConstantState())) {
                            stampImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.stamp_approved, null));
                        }
                    }

                    // Integer division turns the drag distance into the value passed to
                    // percentsWith; dxDp of −10 gives (10 − 2) / 2 = 4. With p as the result, the
                    // phrase label's alpha 1 − 2p and the meaning label's 2p − 1 cross at p = 0.5:
                    // at 0.25 they are 0.5 and −0.5, and at 0.75 they are −0.5 and 0.5, so the
                    // meaning replaces the phrase as the drag grows.
                    float percents = SupportTools.percentsWith((Math.abs(dxDp) - 2) / 2);
                    stampImageView.setAlpha(percents);
                    mFrasiLabel.setAlpha(1 - 2*percents);
                    mMeanLabel.setAlpha(2*percents - 1);
                }


            }

            @Override
            public void onCardReleased(View view) {
                if (view != null) {
                    ImageView stampImageView = view.findViewById(R.id.cell_word_card_stamp);
                    TextView mMeanLabel = view.findViewById(R.id.cell_word_card_mean_label);
                    TextView mFrasiLabel = view.findViewById(R.id.cell_word_card_frasi_label);

                    // The stamp fades out over 500 ms, and the labels return to the resting state
                    // that bindData sets: meaning hidden, phrase fully shown.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(500);
                    stampImageView.startAnimation(alphaAnimation);
                    stampImageView.setAlpha(0f);
                    mMeanLabel.setAlpha(0f);
                    mFrasiLabel.setAlpha(1f);
                }
            }

            /**
             * 监听卡片切换
             */
            @Override
            public void onShow(int index) {
                //获取当前的单词模型
                mCurrentWord = dataList.get(index);
                // Speaks word_string unless it contains Chinese; it then tries word_key if that
                // has none, and otherwise speaks word_string anyway.
                if (Settings.getWordsStudyAutoVoice()) {
                    if (!SupportTools.hasChinese(mCurrentWord.word_string))
                        VoiceTool.shared().speak(mCurrentWord.word_string);
                    else if (!SupportTools.hasChinese(mCurrentWord.word_key))
                        VoiceTool.shared().speak(mCurrentWord.word_key);
                    else
                        VoiceTool.shared().speak(mCurrentWord.word_string);
                }

                // The first view in the panel's viewList is the one given the dictionary content
                // and phrases.
                View view = mSlidePanel.viewList.get(0);
                if (view != null) {
                    bindHeavyData(dataList.get(index).word_string, dataList.get(index).word_key ,view);
                }
            }

            /**
             * 监听卡片消失：更新记忆值
             */
            @Override
            public void onCardVanish(final int index, int type) {
                // A word with no memo gets 1 whatever the card action was; otherwise mMemoValue is
                // added, so memo 3 becomes 2 after a left swipe and 8 after a pass.
                Integer oldMemory = dataList.get(index).memo;
                final Integer newMemory = (oldMemory == null) ? 1 :oldMemory + mMemoValue;
                // remarkWordsByIndexesThenRedisplay works on ruled_words_in_the_list indexes, so
                // the vanished word is looked up there by indexOf instead of passing the dataList
                // index.
                StudyDataController.shared().remarkWordsByIndexesThenRedisplay(new ArrayList<Integer>() {{ add(WordsActivity.instance.ruled_words_in_the_list.indexOf(dataList.get(index))); }}, newMemory);

                //列表最后一个, 继续学习单词列表
                if (index == dataList.size() - 1) {
                    // When the last card leaves, the list is rebuilt from the start; the memo
                    // filter again drops words now above 5, so passed words do not return.
                    redisplayByIndex(0);

                    SupportTools.showToastBy("已开始新的一轮学习");
                }
            }
        };

        mSlidePanel.setCardSwitchListener(cardSwitchListener);
        mSlidePanel.setAdapter(new CardAdapter() {

            @Override
            public int getLayoutId() {
                return R.layout.cell_word_card;
            }

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public void bindView(View view, int index) {
                // The ViewHolder is kept in the view's tag, so the lookups and click listeners are
                // set only once per recycled card view.
                Object tag = view.getTag();
                ViewHolder mViewHolder = null;
                if (null != tag) {
                    mViewHolder = (ViewHolder) tag;

                } else {
                    mViewHolder = new ViewHolder(view);
                    view.setTag(mViewHolder);
                }
                mViewHolder.bindData(index);
            }

            @Override
            public Object getItem(int index) {
                return dataList.get(index);
            }

            @Override
            public Rect obtainDraggableArea(View view) {
                // The draggable rectangle is the card's bounds shrunk by the content padding and
                // the top layout's padding, with the bottom taken from the bottom layout's
                // padding.
                View mContentView = view.findViewById(R.id.cell_word_card_content);
                View mTopLayout = view.findViewById(R.id.cell_word_card_top_layout);
                View mBottomLayout = view.findViewById(R.id.cell_word_card_bottom_layout);
                int left = view.getLeft() + mContentView.getPaddingLeft() + mTopLayout.getPaddingLeft();
                int right = view.getRight() - mContentView.getPaddingRight() - mTopLayout.getPaddingRight();

                int top = view.getTop() + mContentView.getPaddingTop() + mTopLayout.getPaddingTop();
                int bottom = view.getBottom() - mContentView.getPaddingBottom() - mBottomLayout.getPaddingBottom();
                return new Rect(left, top, right, bottom);
            }
        });
    }

    public void redisplayByIndex(final Integer startIndex) {
        // The Handler is created on the thread that calls this method, and the rebuild runs 500 ms
        // later; fields read inside, such as mMemoLabelVisible, are taken at that later time.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // A fresh list replaces dataList, so indexes the panel held for the old list no
                // longer apply after the notify below.
                dataList = new ArrayList<>();
                for (int index = 0; index < WordsActivity.instance.ruled_words_in_the_list.size(); index++) {
                    // Words before startIndex are skipped. Words whose memo is above 5 are also
                    // skipped.
                    if (index >= startIndex) {
                        StudyDataController.Model.Word word = WordsActivity.instance.ruled_words_in_the_list.get(index);
                        // For example, with a start of 2 and memos 0, 7, 3, 5, 6, only the words
                        // with memo 3 and 5 are kept.
                        if (word.memo <= 5) {
                            dataList.add(word);
                        }
                    }
                }
                // The list can also be empty when the start index is at or past the end of the
                // full list, so the completion dialog then appears too.
                if (dataList.size() <= 0) {
                    new AwesomeSuccessDialog(WordPagesActivity.this)
                            .setTitle("\n恭喜！您完成所有的单词记忆")
                            .setMessage("如果您希望继续记忆这个单词列表，可以将所有卡片的记忆重设为陌生，然后重新开始学习。\n")
                            .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                            .setCancelable(true)
                            .setPositiveButtonText("重新开始学习")
                            .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                            .setPositiveButtonTextColor(R.color.white)
                            .setNegativeButtonText("完成学习")
                            .setNegativeButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                            .setNegativeButtonTextColor(R.color.white)
                            .setPositiveButtonClick(new Closure() {
                                @Override
                                public void exec() {
                                    // Resets the memo of every word in the full list to 0 and
                                    // rebuilds from the first word, so the whole list is studied
                                    // again.
                                    ArrayList<Integer> array = new ArrayList<>();
                                    for (Integer i = 0; i < WordsActivity.instance.ruled_words_in_the_list.size(); i++) {
                                        array.add(i);
                                    }
                                    StudyDataController.shared().remarkWordsByIndexesThenRedisplay(array, 0);
                                    redisplayByIndex(0);
                                }
                            })
                            .setNegativeButtonClick(new Closure() {
                                @Override
                                public void exec() {
                                    // Choosing to finish closes this screen without changing any
                                    // memo.
                                    WordPagesActivity.this.finish();
                                }
                            }).show();
                } else {
                    // resetIsShowing is called before notifyDataSetChanged so the panel lays out
                    // the new dataList from its first card.
                    mSlidePanel.resetIsShowing();
                    mSlidePanel.getAdapter().notifyDataSetChanged();
                }

            }
        }, 500);


    }

    public void bindHeavyData(String word, String key, View current_card_view) {
        // The old shell is dropped first so mCurrentWordShell never belongs to an earlier card.
        mCurrentWordShell = null;
        // set mean html & word labels
        MdxService.holder.renderHtmlStringByIndexString(word, key, false);

        // set frasis
        List<String> frasis = new ArrayList<>();
        // Each call replaces the single listener on MdxService.holder, so only the card bound last
        // receives the shell; onDestroy removes it.
        MdxService.holder.setOnMakeWordShellListener(new MdxService.OnMakeWordShellListener() {
            @Override
            public void onMakeWordShell(WordShell.oneword shell) {
                mCurrentWordShell = shell;
                for (WordShell.oneproperty property : shell.properties) {
                    for (WordShell.onemean mean : property.means) {
                        for (WordShell.onefrase frase : mean.frases) {
                            // Takes non-empty phrases in order across properties, meanings and
                            // phrases until three are held; two meanings with two phrases each
                            // give the first three.
                            if (frasis.size() < 3 && !frase.frase.isEmpty()) {
                                frasis.add(frase.frase);
                            }
                        }
                    }
                }

                // The phrases are joined one per line and written to the phrase label of the card
                // view passed in, not of whatever card is current when the shell arrives.
                String frasisStr = TextUtils.join("\n", frasis);
                if (frasis.size() == 0) {
                    frasisStr = "";
                }

                ((TextView)current_card_view.findViewById(R.id.cell_word_card_frasi_label)).setText(frasisStr);
            }
        });

    }


    /**
     * viewholder
     */
    class ViewHolder {
        LinearLayout cell_word_card_content;    /* 卡片容器 */
        RelativeLayout cell_word_card_top_layout;   /* 卡片单词 */
        RelativeLayout cell_word_card_bottom_layout;    /* 卡片例句 */

        TextView mIndexLabel;                   /* word strings */
        TextView mMeanLabel;                    /* word means */
        TextView mFrasiLabel;                   /* word frasis */
        WebView mWebView;                       /* word detail view */

        ConstraintLayout mNextButton;           /* next button */
        TextView mPassButton;                   /* pass button */
        ImageView mStampImageView;              /* status label */

        View mCardView;                         /* card/bg */

        public ViewHolder(View view) {
            // Keeps the card's root view so bindData can find the memo mark and the root can take
            // taps.
            this.mCardView = view;
            cell_word_card_content = view.findViewById(R.id.cell_word_card_content);
            cell_word_card_top_layout = view.findViewById(R.id.cell_word_card_top_layout);
            cell_word_card_bottom_layout = view.findViewById(R.id.cell_word_card_bottom_layout);

            mIndexLabel = view.findViewById(R.id.cell_word_card_index_label);
            mMeanLabel = view.findViewById(R.id.cell_word_card_mean_label);
            mFrasiLabel = view.findViewById(R.id.cell_word_card_frasi_label);
            mWebView = view.findViewById(R.id.cell_word_card_webview);
            mNextButton = view.findViewById(R.id.cell_word_card_next_button);
            mPassButton = view.findViewById(R.id.cell_word_card_pass_button);
            mStampImageView = view.findViewById(R.id.cell_word_card_stamp);

            /* 跳过单词 */
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mMemoValue is set before vanishOnBtnClick because onCardVanish reads it when
                    // the card leaves; skip sends the card out with type 0, pass with type 1.
                    mMemoValue = MEMO_SKIP;
                    mSlidePanel.vanishOnBtnClick(0);
                }
            });
            /* 标记为不再记忆 */
            mPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMemoValue = MEMO_PASS;
                    mSlidePanel.vanishOnBtnClick(1);
                    SupportTools.showToastBy("不再记忆这个单词");
                }
            });
            /* click card to look detail */
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the details for mCurrentWord, the word from the last onShow, not for
                    // the index this holder was last bound to.
                    SearchDetailHoverActivity.showUP(WordPagesActivity.this, mCurrentWord.word_string, mCurrentWord.word_key);
                }
            });
        }

        /**
         * 绑定数据
         */
        public void bindData(int position) {
            // The word goes to the index label and word_key to the meaning label; the phrase label
            // is emptied until bindHeavyData fills it.
            mIndexLabel.setText(dataList.get(position).word_string);
            mMeanLabel.setText(dataList.get(position).word_key);
            mFrasiLabel.setText("");

            ConstraintLayout memoMarkLayout = mCardView.findViewById(R.id.cell_word_card_memo_mark);
            int memo = dataList.get(position).memo;
            // Memo below 3 shows red, above 5 green, and 3 to 5 blue; memo 4 is blue.
            if (memo < 3) {
                memoMarkLayout.setBackgroundResource(R.drawable.mark_label_red);
            } else if (memo > 5){
                memoMarkLayout.setBackgroundResource(R.drawable.mark_label_green);
            } else {
                memoMarkLayout.setBackgroundResource(R.drawable.mark_label_blue);
            }
            if (mMemoLabelVisible == true) {
                memoMarkLayout.setVisibility(View.VISIBLE);
            } else {
                memoMarkLayout.setVisibility(View.GONE);
            }

            // reset memo value for the new card
            mMemoValue = MEMO_KNOWN;
            // re-enable sliding
            mSlidePanel.disableSlide = false;

            // reset top bounds
            ViewGroup.LayoutParams layoutParams = cell_word_card_top_layout.getLayoutParams();
            // The top layout takes the content height minus 120 dp, so its size depends on the
            // content already having been laid out.
            layoutParams.height = cell_word_card_content.getHeight() - SupportTools.dpToPx(120);
            cell_word_card_top_layout.setLayoutParams(layoutParams);
            // reset webview visible attr
            mWebView.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            mFrasiLabel.setVisibility(View.VISIBLE);
            // reset stamp image, mean label & frasi label
            mStampImageView.setAlpha(0f);
            mMeanLabel.setVisibility(View.VISIBLE);
            mMeanLabel.setAlpha(0f);
        }

    }
}

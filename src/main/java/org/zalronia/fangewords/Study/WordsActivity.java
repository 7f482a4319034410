/*
 * Shows the words of one word list as a scrolling list with a pie-chart header, and adds
 * filtering, sorting, selection management and a looping read-aloud player. Data flows from
 * StudyDataController.shared().allWords through displayByRule, which keeps the current list's
 * "NewAdd" words, applies the memo filter and then the saved order, and refreshes the adapter and
 * the WebView chart. The bottom area shows one of three cards at a time: the menu buttons, the
 * management buttons that act on adapter indexes, or the player fragment. Playback is a chain of
 * text-to-speech completions, each posted through the main-thread handler, and it stops when
 * isPlaying is cleared or pending handler work is dropped.
 */
package org.zalronia.fangewords.Study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.zalronia.fangewords.Detail.SearchDetailHoverActivity;
import org.zalronia.fangewords.Permission.LimitFunction;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.Data.FileManager;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.SupportTools;
import org.zalronia.fangewords.Tools.VoiceTool;

public class WordsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read back by makePieString and onResume, so it points at the most
     * recently created screen.
     */
    public static WordsActivity instance;
    public ListView word_list;
    public StudyDataController.Model.WordList mCurrentWordList; //当前显示的单词本
    /**
     * Shares its object with ruled_words_in_the_list when no memo filter is active, so the
     * in-place order sort then reorders this list too.
     */
    public List<StudyDataController.Model.Word> all_words_in_the_list = new ArrayList<>(); //当前显示的列表的所有单词
    public List<StudyDataController.Model.Word> ruled_words_in_the_list = new ArrayList<>(); //当前显示的列表的规则过滤后的单词
    public Settings.WordsOption mOptionOrder;
    public Settings.WordsOption mOptionDisplay;
    public List<Settings.WordsOption> mOptionMemos;
    /**
     * Reloaded from Settings on each displayByRule and used only to pick the title of the
     * hide/show memo-mark menu item.
     */
    Boolean mMemoVisible = true;
    public WordCellSwipeAdapter mWordsAdapter;
    public WebView mPieView;
    public Handler handler;
    /**
     * Checked by the speech completion callback: while it is false, a finished utterance schedules
     * nothing further.
     */
    public boolean isPlaying = false;
    /**
     * False while the word itself is spoken and true while its word_key is spoken; the pair forms
     * one step of the loop.
     */
    public boolean isSecondPart = false;
    /**
     * Position in ruled_words_in_the_list of the word being read, wrapped back to 0 past the end.
     */
    public int mPlayingIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order of calls matters: the list view and adapter must exist before displayByRule
        // calls notifyDataSetChanged and resetPieView, and instance must be set before
        // makePieString reads it.
        super.onCreate(savedInstanceState);
        SupportTools.setFullScreen(this,true);
        setContentView(R.layout.activity_words);
        WordsActivity.instance = this;
        // Created on the main thread, so runnables posted from speech callbacks run on the main
        // thread and may touch views.
        this.handler = new Handler();
        // The current list is chosen by the index saved in Settings, taken from the list adapter's
        // holder.
        this.mCurrentWordList = ListCellAdapter.holder.lists.get(Settings.getCurrentListIndex());
        this.setupListView();
        this.refetchAllWordsThenDisplayByRule();
        this.setupBottomActions();
        this.setupManageActions();
        this.setupAutoPlayer();
        // Reads SearchActivity.instance, so that screen must have been created first; in card mode
        // the flash-card pages open straight away.
        if(SearchActivity.instance.mQuickMode == SearchActivity.QuickMode.quick_card){
            this.showWordPages();
        }
    }

    public void refetchAllWordsThenDisplayByRule(){
        // Refreshes the shared word cache before filtering, unlike onResume, which only reapplies
        // the rules.
        StudyDataController.shared().refetchAllWords();    //全部的单词
        this.displayByRule();
    }
    public void displayByRule(){
        // Copied to a local so the anonymous Predicate can capture it.
        String list_unico_id= mCurrentWordList.unico_id;
        // Keeps words whose parent id matches the current list and whose being field is "NewAdd";
        // a word with a null parent id is dropped.
        all_words_in_the_list = StudyDataController.shared().allWords.stream().filter(
                new Predicate<StudyDataController.Model.Word>() {
                    @Override
                    public boolean test(StudyDataController.Model.Word word) {
                        return (word.parent_list_unico_id!=null && word.parent_list_unico_id.equals(list_unico_id))
                            && word.being.equals("NewAdd");
                    }
                }
        ).collect(Collectors.toList());

        // An empty list closes the screen and returns before the options are read, so nothing
        // below runs for an empty list.
        if(all_words_in_the_list.size()<=0){
            SupportTools.showToastBy("单词本还是空的");
            this.finish();
            return;
        }

        // No copy is made: the two fields hold the same list until the memo filter builds a new
        // one.
        ruled_words_in_the_list = all_words_in_the_list;

        this.mOptionOrder = Settings.WordsOption.getOptionBy(this.mCurrentWordList.unico_id,"order");
        this.mOptionDisplay = Settings.WordsOption.getOptionBy(this.mCurrentWordList.unico_id,"display");
        this.mOptionMemos = Settings.WordsOption.getOptionsBy(this.mCurrentWordList.unico_id,"memo");
        this.mMemoVisible = Settings.getMemoVisible();

        // With no memo option saved, every word passes; the filter runs only when at least one
        // memo option is set.
        if(mOptionMemos.size()>0){
            Log.d("\uD83D\uDC1EFilterMEMO前:", String.valueOf(ruled_words_in_the_list.size()) );
            ruled_words_in_the_list = this.makeRuledWordsByMemo(ruled_words_in_the_list);   //按照记忆筛选
            Log.d("\uD83D\uDC1EFilterMEMO后:", String.valueOf(ruled_words_in_the_list.size()) );
        }

        // Ordering runs after filtering, so the chosen order applies to whatever the memo filter
        // kept.
        ruled_words_in_the_list = this.makeRuledWordsByOrder(ruled_words_in_the_list);    //按照顺序排列

        this.mWordsAdapter.notifyDataSetChanged();
        this.resetPieView();
    }

    /**
     * Sorts or shuffles the given list in place and returns that same list; if mOptionOrder
     * matches none of the order options, the list is returned unchanged.
     */
    public List<StudyDataController.Model.Word> makeRuledWordsByOrder(List<StudyDataController.Model.Word> unruled_list){
        if(mOptionOrder.equals(Settings.WordsOption.option_order_default))
        {
            // Default order ascends by order_id.
            Collections.sort(unruled_list, new Comparator<StudyDataController.Model.Word>() {
                public int compare(StudyDataController.Model.Word w1, StudyDataController.Model.Word w2) {
                    return w1.order_id.compareTo(w2.order_id);
                }
            });
        }
        if(mOptionOrder.equals(Settings.WordsOption.option_order_shuffle))
        {
            Collections.shuffle(unruled_list);
        }
        // Both alphabetical options share one case-insensitive sort; the reverse option then flips
        // it, so "apple, Banana, cherry" becomes "cherry, Banana, apple".
        if(mOptionOrder.equals(Settings.WordsOption.option_order_alpha_pass)
            || mOptionOrder.equals(Settings.WordsOption.option_order_alpha_reverse)
        )
        {
            Collections.sort(unruled_list, new Comparator<StudyDataController.Model.Word>() {
                public int compare(StudyDataController.Model.Word w1, StudyDataController.Model.Word w2) {
                    return w1.word_string.compareToIgnoreCase(w2.word_string);
                }
            });
            if(mOptionOrder.equals(Settings.WordsOption.option_order_alpha_reverse))
            {
                Collections.reverse(unruled_list);
            }
        }
        // Both time options sort by created_at ascending, oldest first; the reverse option flips
        // the result to newest first.
        if(mOptionOrder.equals(Settings.WordsOption.option_order_time_pass)
                || mOptionOrder.equals(Settings.WordsOption.option_order_time_reverse)
        )
        {
            Collections.sort(unruled_list, new Comparator<StudyDataController.Model.Word>() {
                public int compare(StudyDataController.Model.Word w1, StudyDataController.Model.Word w2) {
                    return w1.created_at.compareTo(w2.created_at);
                }
            });
            if(mOptionOrder.equals(Settings.WordsOption.option_order_time_reverse))
            {
                Collections.reverse(unruled_list);
            }
        }
        return unruled_list;
    }
    /**
     * Builds a new list from the memo bands selected: below 3 is unknown, above 5 is familiar, 3
     * to 5 inclusive is known. The bands do not overlap, so no word is added twice. Words come out
     * grouped as unknown, then familiar, then known, each group in input order. For memos 0, 4 and
     * 7 with unknown and familiar chosen, the result holds the 0 and 7 words. If none of the three
     * options is present, the result is empty.
     */
    public List<StudyDataController.Model.Word> makeRuledWordsByMemo(List<StudyDataController.Model.Word> unruled_list){
        Log.d("\uD83D\uDC1EFilterMEMO", String.valueOf(mOptionMemos.size()));
        List<StudyDataController.Model.Word> ruled_list = new ArrayList<StudyDataController.Model.Word>() ;
        if(mOptionMemos.contains(Settings.WordsOption.option_memo_unknown)){
            ruled_list.addAll(
                    unruled_list.stream().filter(w->w.memo<3).collect(Collectors.toList())
            );
        }
        if(mOptionMemos.contains(Settings.WordsOption.option_memo_familiar)){
            ruled_list.addAll(
                    unruled_list.stream().filter(w->w.memo>5).collect(Collectors.toList())
            );
        }
        if(mOptionMemos.contains(Settings.WordsOption.option_memo_known)){
            ruled_list.addAll(
                    unruled_list.stream().filter(w->w.memo>=3 && w.memo<=5).collect(Collectors.toList())
            );
        }
        return ruled_list;
    }

    /**
     * Sets up the adapter, a 100dp WebView header for the pie chart and a blank 100dp footer that
     * leaves room under the last row for the bottom card.
     */
    void setupListView(){
        this.word_list = this.findViewById(R.id.word_list);
        this.mWordsAdapter = new WordCellSwipeAdapter(this);
        this.word_list.setAdapter(this.mWordsAdapter);
        this.mPieView = new WebView(this);
        this.mPieView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SupportTools.dpToPx(100)));
        // A touch on the chart opens the display options; returning false lets the WebView and
        // list still handle the event.
        this.mPieView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    Log.d("\uD83D\uDC1E点击","!!!");
                    showDisplayOptionMenu(v);
                }
                return false;
            }
        });
        // The header occupies list position 0, so word i sits at ListView position i+1 whenever
        // the code scrolls by word index.
        this.word_list.addHeaderView(mPieView,null,true);
        View footer = new View(this);
        footer.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SupportTools.dpToPx(100)));
        this.word_list.addFooterView(footer);
    }

    public void showHoverDetailBy(String word_string,String word_key){
        SearchDetailHoverActivity.showUP(this,word_string,word_key);
    }

    /**
     * The HTML is rebuilt from the current counts and options on every call; JavaScript must be on
     * for the script variables and chart code to run.
     */
    public void resetPieView(){
        String htmlContent = this.makePieString();
        this.mPieView.getSettings().setJavaScriptEnabled(true);
        // The asset base URL lets relative references inside PIE.html resolve against the
        // webSupport asset folder.
        this.mPieView.loadDataWithBaseURL("file:///android_asset/webSupport/",htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Counts every word of the list, not just the filtered ones, into the same three memo bands.
     * The script blocks that declare ABCarray, InfoTitle and InfoDes are placed ahead of the
     * PIE.html asset content. For memos 7, 4, 1 and 0 the array is [1,1,2].
     */
    public String makePieString(){
        Integer familiar_amount = 0;
        Integer known_amount = 0;
        Integer unknown_amount = 0;
        for(StudyDataController.Model.Word w : instance.all_words_in_the_list){
            if(w.memo>5){
                familiar_amount = familiar_amount + 1;
            }else if(w.memo<3){
                unknown_amount = unknown_amount + 1;
            } else {
                known_amount = known_amount + 1;
            }
        }
        // With no words at all, one unknown word is counted so the chart total is not zero.
        if(familiar_amount == 0 && known_amount == 0 && unknown_amount == 0 ){
            unknown_amount = 1 ;
        }
        String json_arr = "<script>var ABCarray = ["+familiar_amount+","+known_amount+","+unknown_amount+"];</script>";

        // A list named "Default" is shown under a localized title instead.
        String listName = instance.mCurrentWordList.list_name ;
        if(listName.equals("Default")){ listName = "单词堆栈"; }
        // the name is placed inside a quoted script string that is rendered as HTML
        listName = listName.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                .replace("\\","\\\\").replace("'","\\'");

        // The title shows the list name followed by the total word count inside a span.
        String list_title = "<script>var InfoTitle = '"+listName+" <span>"+String.valueOf(instance.all_words_in_the_list.size())+"</span>';</script>";
        // With none or all three memo options chosen, the panel says all words; one option uses
        // its own display value.
        String limit_memo_string = "所有的";
        if(mOptionMemos.size() ==1){
            limit_memo_string = mOptionMemos.get(0).OptionDisplayValue+"的";
        }
        // With two options, the pair is named by which two of the three are present: familiar with
        // known, familiar with unknown, or known with unknown.
        if(mOptionMemos.size()==2){
            if(mOptionMemos.contains(Settings.WordsOption.option_memo_familiar)){
                if(mOptionMemos.contains(Settings.WordsOption.option_memo_known)){
                    limit_memo_string = "熟悉和认识的";
                }else{
                    limit_memo_string = "熟悉和陌生的";
                }
            }else{
                if(mOptionMemos.contains(Settings.WordsOption.option_memo_known)){
                    limit_memo_string = "认识和陌生的";
                }
            }
        }

        // Describes the current order and memo filter; the trailing arrow marks the panel as the
        // tap target for the options menu.
        String panelContent = "当前 "+mOptionOrder.OptionDisplayValue+" "+ limit_memo_string + " 单词 <span>▼</span>";
        String panel_title = "<script>var InfoDes = '"+panelContent+"';</script>";

        String htmlContent = json_arr + list_title + panel_title ;
        htmlContent = htmlContent + FileManager.shared().getContentsInAssets("webSupport","PIE.html");
        return htmlContent;
    }

    @Override
    protected void onResume() {
        // Runs after onCreate as well, so the list is shown twice on first start. On a return from
        // another screen, filters and order are reapplied without refetching all words.
        super.onResume();
        MyApplication.setCurrentActivity(this);
        StudyDataController.shared().refetchAllAppuntis();
        WordsActivity.instance.displayByRule();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing isPlaying and the pending handler work ends the speech loop, so no step runs
        // after the screen is gone.
        isPlaying = false ;
        handler.removeCallbacksAndMessages(null);
        showMenuCard();
        // The shared speech engine lets go of this screen, unless a newer one took it over.
        if(instance == this){ VoiceTool.shared().textToSpeech.setOnUtteranceProgressListener(null); }
        super.onDestroy();
    }

    public void setupBottomActions(){
        this.findViewById(R.id.words_activity_select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters selection mode with an empty selection; indexes added later refer to
                // positions in the adapter's words.
                showManageCard();
                mWordsAdapter.isManaging = true ;
                mWordsAdapter.mSelectedIndexes = new ArrayList<Integer>();
            }
        });
        this.findViewById(R.id.words_activity_option_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayOptionMenu(v);
            }
        });
        this.findViewById(R.id.words_activity_card_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWordPages();
            }
        });
        this.findViewById(R.id.words_activity_play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
    }
    /**
     * Builds the options popup with the current order, display style and each chosen memo option
     * checked.
     */
    public void showDisplayOptionMenu(View v){
        PopupMenu popupMenu = new PopupMenu(this,v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_word_display_option,popupMenu.getMenu());

        popupMenu.getMenu().findItem(mOptionOrder.OptionItemID).setCheckable(true);
        popupMenu.getMenu().findItem(mOptionOrder.OptionItemID).setChecked(true);

        popupMenu.getMenu().findItem(mOptionDisplay.OptionItemID).setCheckable(true);
        popupMenu.getMenu().findItem(mOptionDisplay.OptionItemID).setChecked(true);

        for(Settings.WordsOption wo : mOptionMemos){
            popupMenu.getMenu().findItem(wo.OptionItemID).setChecked(true);
        }

        // The toggle item's title states the action that a tap would take, based on the current
        // visibility.
        String mv_title = mMemoVisible?"隐藏右上角记忆标记":"显示右上角记忆标记";
        popupMenu.getMenu().findItem(R.id.option_mark_hidden).setTitle(mv_title);

        popupMenu.show();
        // Order and display choices replace the saved option, while memo choices toggle one option
        // in a set; each change refetches and redisplays so the list, chart and panel text agree.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getGroupId()==R.id.option_order_group){
                    Settings.WordsOption.setOptionBy(mCurrentWordList.unico_id,item.getItemId());
                    refetchAllWordsThenDisplayByRule();
                }
                if(item.getGroupId()==R.id.option_display_group){
                    Settings.WordsOption.setOptionBy(mCurrentWordList.unico_id,item.getItemId());
                    refetchAllWordsThenDisplayByRule();
                }
                if(item.getGroupId()==R.id.option_memo_group){
                    // Memo items flip their own check mark, and the new state decides whether
                    // addOptionBy adds or removes that option.
                    item.setChecked(!item.isChecked());
                    Settings.WordsOption.addOptionBy(mCurrentWordList.unico_id,item.getItemId(),item.isChecked());
                    refetchAllWordsThenDisplayByRule();

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(MyApplication.getContext()));
                    // Returns false for memo items, marking the click as unhandled, unlike the
                    // other branches.
                    return false ;
                }
                if(item.getItemId()==R.id.option_mark_hidden){
                    // Stores the inverse of the current value; displayByRule then reloads
                    // mMemoVisible from Settings.
                    Settings.setMemoVisible(!mMemoVisible);
                    refetchAllWordsThenDisplayByRule();
                }
                return true ;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
    }
    /**
     * Nothing plays for an empty list or when LimitFunction refuses the feature.
     */
    public void startPlay(){
        if(ruled_words_in_the_list.size()<=0){ return; }
        if(!LimitFunction.canUse(MyApplication.getCurrentActivity(),"default","像复读机一样循环地听读意大利语阅读，即使锁屏状态下也可以听哦。")){
            return ;
        }

        // isPlaying must be true before the first utterance so that its completion schedules the
        // next step.
        this.isPlaying=true;
        this.play();
        this.showPlayerCard();
    }

    public PlayerFragment mPlayer ;
    public void setupAutoPlayer(){
        this.mPlayer = new PlayerFragment();
        // The fragment is committed here, but its buttons are wired in setupAutoPlayerFunction,
        // which needs the fragment's views to exist.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.words_activity_player_container,mPlayer).commit();
    }
    /**
     * Connects the player controls, installs the shared speech engine's progress listener and, in
     * quick-play mode, starts playing; each call replaces the listener any earlier screen set.
     */
    public void setupAutoPlayerFunction(){
        this.mPlayer.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               isPlaying = false ;
               // Steps already posted would speak once more, or run beside a new play.
               handler.removeCallbacksAndMessages(null);
               showMenuCard();
            }
        });
        this.mPlayer.mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int indexWithPercent = 0 ;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps seek percent to a word index, e.g. 37% of 20 words gives 7.4, truncated to
                // 7; 100% gives 20, clamped to the last index, 19. It also fires for the progress
                // set by speakOnce, so the list follows playback.
                indexWithPercent = (int)((progress*1.0f/100f)*(ruled_words_in_the_list.size()*1.0f));
                if(indexWithPercent>=ruled_words_in_the_list.size()){
                    indexWithPercent = ruled_words_in_the_list.size()-1 ;
                }
                word_list.smoothScrollToPositionFromTop(indexWithPercent,SupportTools.dpToPx(-100));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing while dragging stops the current utterance's completion from moving the
                // loop on.
                isPlaying = false ;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback resumes from the word under the released thumb.
                mPlayingIndex = indexWithPercent;
                isPlaying = true ;
                play();
            }
        });
        this.mPlayer.mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayOptionMenu(v);
            }
        });

        // Speech completions arrive off the main thread, so each next step is posted to the
        // main-thread handler before it touches views or state.
        VoiceTool.shared().textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }
            @Override
            public void onDone(String utteranceId) {
                if(!isPlaying){ return; }
                // After the word itself, its word_key is spoken 200 ms later.
                if(!isSecondPart){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSecondPart = true ;
                            speakOnce();
                        }
                    },200);
                }else{
                    // After the word_key, the loop waits 500 ms and moves to the next word,
                    // wrapping to 0: with 3 words, index 2 becomes 3 and then 0.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSecondPart = false ;
                            mPlayingIndex = mPlayingIndex + 1 ;
                            if(mPlayingIndex>=ruled_words_in_the_list.size()){
                                mPlayingIndex = 0 ;
                            }
                            speakOnce();
                        }
                    },500);
                }
            }
            @Override
            public void onError(String utteranceId) {

            }
        });

        // Opened with the play button of the search screen: play starts on this screen.
        if(SearchActivity.instance.mQuickMode == SearchActivity.QuickMode.quick_play){
            this.startPlay();
        }

    }
    /**
     * Playback needs the Google text-to-speech package; without it, playing stops, the menu card
     * returns and an alert is shown.
     */
    public void play(){
        if(!SupportTools.isAppInstalled(MyApplication.getContext(),"com.google.android.tts")){
            instance.isPlaying = false ;
            instance.showMenuCard();
            Alert.showGoogleTTS(instance);
            return ;
        }
        speakOnce();
    }
    public void speakOnce(){ //speak
        // A memo filter chosen while playing may leave fewer words: play goes on from the first.
        if(ruled_words_in_the_list.size()<=0){ isPlaying = false ; showMenuCard(); return; }
        // The index may have gone out of range if the list shrank between steps, so it is reset to
        // the first word.
        if(mPlayingIndex>=ruled_words_in_the_list.size()){ mPlayingIndex = 0 ; }
        // Progress is the index as a percentage of the list size, e.g. index 5 of 20 gives 25.
        int percent =(int)((mPlayingIndex*100f)/(ruled_words_in_the_list.size()));
        mPlayer.mProgressBar.setProgress(percent);
        word_list.smoothScrollToPositionFromTop(mPlayingIndex,SupportTools.dpToPx(-90));
        // The flag picks which half of the current step is spoken: word_key for the second half,
        // word_string for the first.
        if(isSecondPart){
            VoiceTool.shared().speak(ruled_words_in_the_list.get(mPlayingIndex).word_key);
        }else{
            VoiceTool.shared().speak(ruled_words_in_the_list.get(mPlayingIndex).word_string);
        }
    }

    /**
     * Opens the flash-card pages only for a non-empty list that LimitFunction allows.
     */
    public void showWordPages(){
        if(ruled_words_in_the_list.size()<=0){ return; }
        if(!LimitFunction.canUse(MyApplication.getCurrentActivity(),"default","通过滑动抽认卡片的方式，来学习意大利语")){
            return ;
        }
        startActivity(new Intent(this, WordPagesActivity.class));
    }

    /** ===========管理工具=================================== **/

    public void setupManageActions(){
        // Selection tools act on adapter indexes: select all replaces the selection, invert builds
        // its complement, and the three add options append the indexes in one memo band that are
        // not already selected.
        this.findViewById(R.id.words_manage_select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(WordsActivity.this,v);
                popupMenu.getMenu().add(Menu.NONE,1,1,"选择全部");
                popupMenu.getMenu().add(Menu.NONE,2,2,"反选");
                popupMenu.getMenu().add(Menu.NONE,3,3,"增选熟悉的单词");
                popupMenu.getMenu().add(Menu.NONE,4,4,"增选认识的单词");
                popupMenu.getMenu().add(Menu.NONE,5,5,"增选陌生的单词");
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemID = item.getItemId();

                        if(itemID==1){
                            mWordsAdapter.mSelectedIndexes = new ArrayList<Integer>();
                            for(int index = 0; index<mWordsAdapter.words.size();index++){
                                mWordsAdapter.mSelectedIndexes.add(index);
                            }
                        }
                        if(itemID==2){
                            // Inverting over 4 words with [0,2] selected gives [1,3].
                            ArrayList<Integer> reverse = new ArrayList<Integer>();
                            for(int index = 0; index<mWordsAdapter.words.size();index++){
                                if(!mWordsAdapter.mSelectedIndexes.contains(index)){
                                    reverse.add(index);
                                }
                            }
                            mWordsAdapter.mSelectedIndexes = reverse;
                        }
                        if(itemID==3){
                            for(int index = 0; index<mWordsAdapter.words.size();index++){
                                // Indexes already selected are skipped, so the selection never
                                // holds duplicates.
                                if(mWordsAdapter.mSelectedIndexes.contains(index)){continue;}
                                if(mWordsAdapter.words.get(index).memo>5){
                                    mWordsAdapter.mSelectedIndexes.add(index);
                                }
                            }
                        }
                        if(itemID==4){
                            for(int index = 0; index<mWordsAdapter.words.size();index++){
                                if(mWordsAdapter.mSelectedIndexes.contains(index)){continue;}
                                int memo = mWordsAdapter.words.get(index).memo;
                                if(memo<=5 && memo >= 3){
                                    mWordsAdapter.mSelectedIndexes.add(index);
                                }
                            }
                        }
                        if(itemID==5){
                            for(int index = 0; index<mWordsAdapter.words.size();index++){
                                if(mWordsAdapter.mSelectedIndexes.contains(index)){continue;}
                                int memo = mWordsAdapter.words.get(index).memo;
                                if(memo<3){
                                    mWordsAdapter.mSelectedIndexes.add(index);
                                }
                            }
                        }

                        // Each choice refreshes the rows so their selected state redraws.
                        mWordsAdapter.notifyDataSetChanged();
                        return true ;
                    }
                });
            }
        });
        // Delete, mark, copy and move each act only when at least one word is selected.
        this.findViewById(R.id.words_manage_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasSelectedWords()){
                    confirmDeleteWords();
                }
            }
        });
        this.findViewById(R.id.words_manage_mark_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasSelectedWords()){
                    showRemarkMenu(v);
                }
            }
        });
        this.findViewById(R.id.words_manage_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasSelectedWords()){
                    showCopyToMenu(v);
                }
            }
        });
        this.findViewById(R.id.words_manage_move_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasSelectedWords()){
                    showMoveToMenu(v);
                }
            }
        });
        // Leaving management clears the selection and mode and redraws the rows before the menu
        // card returns.
        this.findViewById(R.id.words_manage_finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuCard();
                mWordsAdapter.isManaging = false ;
                mWordsAdapter.mSelectedIndexes = new ArrayList<Integer>();
                mWordsAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Returns false and shows a hint dialog when nothing is selected, true otherwise.
     */
    public boolean hasSelectedWords(){
        if(mWordsAdapter.mSelectedIndexes.size()<=0){
            AlertDialog.Builder alertDiag = new AlertDialog.Builder(WordsActivity.this);
            alertDiag.setTitle("没有选中任何单词");
            alertDiag.setMessage("点击单词卡片就可以选中它哦");
            alertDiag.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDiag.show();
            return false ;
        }
        return true ;
    }

    public void confirmDeleteWords(){
        AlertDialog.Builder alertDiag = new AlertDialog.Builder(WordsActivity.this);
        alertDiag.setTitle("确认删除");
        // The message shows how many indexes are selected.
        alertDiag.setMessage("删除选中的"+String.valueOf(mWordsAdapter.mSelectedIndexes.size())+"个单词");
        alertDiag.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is detached and replaced with an empty list before the controller
                // runs, so any redisplay it triggers finds no selection.
                ArrayList<Integer> currentSelectedIndexes = mWordsAdapter.mSelectedIndexes ;
                mWordsAdapter.mSelectedIndexes = new ArrayList<>();
                StudyDataController.shared().deleteWordsByIndexesThenRedisplay(currentSelectedIndexes);
            }
        });
        alertDiag.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDiag.show();
    }

    /**
     * Sets the memo of every selected word to a value inside one band: 6 counts as familiar (above
     * 5), 3 as known (3 to 5) and 0 as unknown (below 3).
     */
    public void showRemarkMenu(View v){
        PopupMenu popupMenu = new PopupMenu(WordsActivity.this,v);
        popupMenu.getMenu().add(Menu.NONE,1,1,"熟悉");
        popupMenu.getMenu().add(Menu.NONE,2,2,"认识");
        popupMenu.getMenu().add(Menu.NONE,3,3,"陌生");
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // As with delete, the selection is detached first and cleared whatever the choice.
                ArrayList<Integer> currentSelectedIndexes = mWordsAdapter.mSelectedIndexes ;
                mWordsAdapter.mSelectedIndexes = new ArrayList<>();
                int itemID = item.getItemId();
                if(itemID==1){
                    StudyDataController.shared().remarkWordsByIndexesThenRedisplay(currentSelectedIndexes,6);
                }
                if(itemID==2){
                    StudyDataController.shared().remarkWordsByIndexesThenRedisplay(currentSelectedIndexes,3);
                }
                if(itemID==3){
                    StudyDataController.shared().remarkWordsByIndexesThenRedisplay(currentSelectedIndexes,0);
                }
                return true ;
            }
        });
    }

    /**
     * Each menu item's id is its index in ListCellAdapter.holder.lists, so the click maps straight
     * back to a list; that holder must not change while the menu is open.
     */
    public void showCopyToMenu(View v){
        PopupMenu popupMenu = new PopupMenu(WordsActivity.this,v);

        for(int index=0;index<ListCellAdapter.holder.lists.size();index++){
            String list_name = ListCellAdapter.holder.lists.get(index).list_name;
            MenuItem mi = popupMenu.getMenu().add(Menu.NONE,index,index,list_name);
            // Lists are matched by name, so every list named like the current one is disabled as a
            // target.
            if(mCurrentWordList.list_name.equals(list_name)){
               mi.setEnabled(false) ;
            }
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ArrayList<Integer> currentSelectedIndexes = mWordsAdapter.mSelectedIndexes ;
                mWordsAdapter.mSelectedIndexes = new ArrayList<>();
                int listIndex = item.getItemId();
                String listKey = ListCellAdapter.holder.lists.get(listIndex).unico_id;
                StudyDataController.shared().copyWordsByTargetListIDThenRedisplay(currentSelectedIndexes,listKey);
                return true ;
            }
        });
    }
    /**
     * Built like the copy menu, but the selected words are moved to the chosen list rather than
     * copied.
     */
    public void showMoveToMenu(View v){
        PopupMenu popupMenu = new PopupMenu(WordsActivity.this,v);

        for(int index=0;index<ListCellAdapter.holder.lists.size();index++){
            String list_name = ListCellAdapter.holder.lists.get(index).list_name;
            MenuItem mi = popupMenu.getMenu().add(Menu.NONE,index,index,list_name);
            if(mCurrentWordList.list_name.equals(list_name)){
                mi.setEnabled(false) ;
            }
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ArrayList<Integer> currentSelectedIndexes = mWordsAdapter.mSelectedIndexes ;
                mWordsAdapter.mSelectedIndexes = new ArrayList<>();
                int listIndex = item.getItemId();
                String listKey = ListCellAdapter.holder.lists.get(listIndex).unico_id;
                StudyDataController.shared().moveWordsByTargetListIDThenRedisplay(currentSelectedIndexes,listKey);
                return true ;
            }
        });
    }

    /**
     * Exactly one of the three bottom cards is visible at a time; this shows the menu buttons.
     */
    public void showMenuCard(){
        this.findViewById(R.id.words_activity_menu_buttons_card).setVisibility(View.VISIBLE);
        this.findViewById(R.id.words_activity_manage_buttons_card).setVisibility(View.GONE);
        this.findViewById(R.id.words_activity_player_container).setVisibility(View.GONE);
    }
    /**
     * Shows the management card, hiding the menu buttons and the player.
     */
    public void showManageCard(){
        this.findViewById(R.id.words_activity_menu_buttons_card).setVisibility(View.GONE);
        this.findViewById(R.id.words_activity_manage_buttons_card).setVisibility(View.VISIBLE);
        this.findViewById(R.id.words_activity_player_container).setVisibility(View.GONE);
    }
    /**
     * Shows the player, hiding the menu buttons and the management card.
     */
    public void showPlayerCard(){
        this.findViewById(R.id.words_activity_menu_buttons_card).setVisibility(View.GONE);
        this.findViewById(R.id.words_activity_manage_buttons_card).setVisibility(View.GONE);
        this.findViewById(R.id.words_activity_player_container).setVisibility(View.VISIBLE);
    }
}

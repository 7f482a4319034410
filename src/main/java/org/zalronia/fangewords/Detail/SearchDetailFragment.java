/*
 * Shows a rendered dictionary entry for one index string in a WebView, with top buttons to mark or
 * unmark the word, speak it, and edit its note. The host calls putArgs before the view is created.
 * onCreateView then wires the buttons and calls redisplayWebView, which asks MdxService.holder to
 * render. Two listeners handle the result: one keeps the word shell and fills a missing meaning,
 * the other loads the HTML. The static shouldRefresh flag, set by the note editor, makes onResume
 * render again. The mark state comes from StudyDataController's shared words and is shown by the
 * button background, which the click handler compares to choose between adding and removing.
 */
package org.zalronia.fangewords.Detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.List;
import java.util.stream.Collectors;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.MdxService;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.SupportTools;
import org.zalronia.fangewords.Tools.VoiceTool;
import org.zalronia.fangewords.Tools.WebViewWithTouchAction;
import org.json.JSONObject;

/**
 * 这个框架类负责控制按钮点击和 [WebView.]
 */
public class SearchDetailFragment extends Fragment {

    // Components --
    public View mAddWordButton;
    public WebViewWithTouchAction mWebView;
    // Components ++

    // Public constant --
    public static Boolean shouldRefresh = false;
    // Public constant ++

    // Initial values
    private String mIndexString = null;
    /**
     * This may stay null from putArgs; the word shell listener then fills it with the shell's
     * keys.
     */
    private String mMeanString = null;

    // Updated values
    public WordShell.oneword mWordShell = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_search_detail, container, false);

        // This finds the same view as markButton in setupTopActionButtons, since both look up
        // search_detail_mark_button.
        mAddWordButton = rootView.findViewById(R.id.search_detail_mark_button);

        mWebView = rootView.findViewById(R.id.search_detail_webview);
        mWebView.startListenUrlLoading();

        setupTopActionButtons(rootView);

        // This is cleared because the render below shows current data; only a later set by the
        // note editor makes onResume render again.
        shouldRefresh = false;

        // This uses the strings from putArgs, so putArgs has to run before the view is created.
        redisplayWebView();

        return rootView;
    }

    //++ 输入型接口
        public void putArgs(String indexString, String meanString) {
            // These are only stored here; nothing is rendered until onCreateView or a refreshing
            // onResume runs.
            mIndexString = indexString;
            mMeanString = meanString;
        }
    //-- 输入型接口

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefresh) {
            redisplayWebView();
        }
    }

    public void redisplayWebView() {
        // The result does not come back from this call; it arrives through the two listeners
        // registered below.
        MdxService.holder.renderHtmlStringByIndexString(mIndexString, mMeanString, true);

        MdxService.holder.setOnMakeWordShellListener(new MdxService.OnMakeWordShellListener() {
            @Override
            public void onMakeWordShell(WordShell.oneword wordShell) {
                mWordShell = wordShell;
                // A meaning given by putArgs is kept; only a null one is replaced. Example: keys
                // ["run", "sprint"] become "run,sprint".
                if (mMeanString == null) {
                    mMeanString = TextUtils.join(",", wordShell.keys);
                }
                return;
            }
        });
        MdxService.holder.setOnFinishRenderListener(new MdxService.OnFinishRenderListener() {
            @Override
            public void onFinishRender(String htmlString) {
                Log.d("🐞开始加载:" + "\n--------------------------", ".");
                // Each HTML line is logged separately.
                for (String line: htmlString.split("\n")) {
                    Log.d("🐞开始加载:" , line);
                }
                Log.d("🐞开始加载:" + "\n--------------------------", ".");

                // JavaScript is enabled before loading so the page's scripts run. The asset base
                // URL lets relative paths in the HTML resolve into the app's webSupport assets.
                mWebView.getSettings().setJavaScriptEnabled(true);
                // 文件位于 app - Assets - webSupport 文件夹中
                //++ lib
                    mWebView.loadDataWithBaseURL("file:///android_asset/webSupport/", htmlString,"text/html", "UTF-8", null);
                //-- lib

                if (getActivity() != null && getActivity().getClass().equals(SearchActivity.class)) {
                    // Inside the search screen, the search bar drops focus once the entry is
                    // loaded.
                    SearchActivity.instance.mSearchBarFragment.mSearchView.setSearchFocused(false);
                }
            }
        });
    }

    public void setupTopActionButtons(View rootView) {

        // The layout and the back button's behaviour depend on whether the host is SearchActivity.
        Boolean currentClassIsSearchActivity = false;
        if (this.getActivity() != null && this.getActivity().getClass().equals(SearchActivity.class)) {
            currentClassIsSearchActivity = true;
        }

        // Top actions
        Integer actionsHeight = SupportTools.dpToPx(50);
        // Example: the action bar is 50 dp inside SearchActivity and 60 dp in any other host.
        if (currentClassIsSearchActivity == false) {
            actionsHeight = SupportTools.dpToPx(60);
        }

        ConstraintLayout topActionsWrapper = rootView.findViewById(R.id.search_detail_actions_wrapper);
        ViewGroup.LayoutParams actionsParams = topActionsWrapper.getLayoutParams();
        actionsParams.height = actionsHeight;
        topActionsWrapper.setLayoutParams(actionsParams);

        FrameLayout.LayoutParams webViewParams = ((FrameLayout.LayoutParams)mWebView.getLayoutParams());
        // The WebView's top margin matches the bar height so the entry starts below the buttons.
        webViewParams.setMargins(0,actionsHeight,0,0);

        // 后退按钮
        ImageButton backButton = rootView.findViewById(R.id.search_detail_back_button);
        // In search, the back button shows a list icon and refocuses the search bar; elsewhere it
        // shows a back icon and closes the host.
        if (currentClassIsSearchActivity) {
            backButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.search_detail_icon_list, null));
        } else {
            backButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.search_detail_icon_back, null));
        }
        if (currentClassIsSearchActivity) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.instance.mSearchBarFragment.mSearchView.setSearchFocused(true);
                }
            });
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The hover screen is dismissed through animateDismiss, posted to run after
                    // this click finishes; any other host simply finishes.
                    if (getActivity() != null && getActivity().getClass().equals(SearchDetailHoverActivity.class)) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((SearchDetailHoverActivity)getActivity()).animateDismiss();
                            }
                        });
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }


        // 加生词, 移生词
        // setup a button as 'mark-word', when we believe that this <当前的单词> is valuable
        ImageButton markButton = rootView.findViewById(R.id.search_detail_mark_button);
        Drawable unMarkedIconDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.search_detail_icon_mark, null);
        Drawable markedIconDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.search_detail_icon_marked, null);

        // The word counts as marked only while it is in a list with being "NewAdd" (removed words are "Archived").
        List<StudyDataController.Model.Word> currentWords = StudyDataController.shared().allWords.stream().filter(
                word -> (word.word_string.equals(mIndexString) && word.being.equals("NewAdd"))
        ).collect(Collectors.toList());
        // The button starts as marked if any "NewAdd" entry matches the index string, in any list.
        if (currentWords.size() > 0) {
            mAddWordButton.setBackground(markedIconDrawable);
        } else {
            mAddWordButton.setBackground(unMarkedIconDrawable);
        }

        markButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Add or remove is chosen by comparing the background's constant state with a
                // freshly loaded unmarked icon. Equal means the word is unmarked and gets added;
                // anything else removes it.
                Drawable.ConstantState backgroundState = v.getBackground().getConstantState();
                Drawable.ConstantState unmarkedIconState = ResourcesCompat.getDrawable(getResources(), R.drawable.search_detail_icon_mark, null).getConstantState();
                Boolean need2AddWord = false;
                if (backgroundState.equals(unmarkedIconState)) {
                    need2AddWord = true;
                }

                // 添加生词
                if (need2AddWord) {
                    // When asking each time, the popup lists every word list, and the chosen list
                    // receives the word.
                    if (Settings.getAskEachTime()) {
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        for (int i = 0; i < ListCellAdapter.holder.lists.size(); i ++) {
                            // Each item's id is its list index, so the click handler maps it back
                            // with get(itemId).
                            popup.getMenu().add(Menu.NONE, i, i, ListCellAdapter.holder.lists.get(i).list_name);
                        }
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int itemId = item.getItemId();
                                String listUnicoId = ListCellAdapter.holder.lists.get(itemId).unico_id;

                                // 添加单词的逻辑
                                addWordBy(listUnicoId);
                                return true;
                            }
                        });
                    } else {

                        // The default path uses the current list from Settings and shows a toast
                        // instead of adding when no list exists.
                        String listUnicoId = null;
                        if (ListCellAdapter.holder.lists != null && ListCellAdapter.holder.lists.size() > 0) {
                            listUnicoId = ListCellAdapter.holder.lists.get(Settings.getCurrentListIndex()).unico_id;
                        }

                        if (listUnicoId == null) {
                            Toast.makeText(MyApplication.getContext(), "您还没有创建单词本, 无法添加单词哦", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 添加单词的逻辑
                        addWordBy(listUnicoId);
                    }

                }

                // 移除生词
                else {
                    // 不再询问存放列表
                    removeWord();
                }


            }
        });

        // 按钮: 读音
        ImageButton voiceButton = rootView.findViewById(R.id.search_detail_voice_button);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the first text without Chinese. Example: index "苹果" with meaning "apple"
                // speaks "apple". If both contain Chinese, the index is spoken.
                if (SupportTools.hasChinese(mIndexString) == false) {
                    VoiceTool.shared().speak(mIndexString);
                } else if (SupportTools.hasChinese(mMeanString) == false) {
                    VoiceTool.shared().speak(mMeanString);
                } else {
                    VoiceTool.shared().speak(mIndexString);
                }

                // The word is spoken first; the prompt about the Google TTS engine appears only
                // when that package is missing.
                if (!SupportTools.isAppInstalled(getActivity(), "com.google.android.tts")) {
                    Alert.showGoogleTTS(getActivity());
                }
            }
        });

        // 按钮: 编辑笔记
        ImageButton noteButton = rootView.findViewById(R.id.search_detail_note_button);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meaning passed on may be the one filled from the word shell keys.
                NoteEditorActivity.showUP(getActivity(), mIndexString, mMeanString);
            }
        });


    } // end-- setup "top actions"

    /**
     * Builds the word JSON for the given list and inserts it; only a successful insert switches
     * the icon to marked.
     */
    public void addWordBy(String listUnicoId) {
        if (mIndexString == null || mIndexString.isEmpty()) {
            Toast.makeText(MyApplication.getContext(), "无法添加这个单词, 看起来它好像损坏了", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject wordJson = StudyDataController.shared().makeSafeJsonWordWith(
                    listUnicoId,
                    mIndexString,
                    mMeanString,
                    null
            );
            // A null JSON ends the add with no toast and no icon change.
            if (wordJson != null) {
                Boolean isSuccess = StudyDataController.shared().insertWordWithSafeJson(wordJson);

                if (isSuccess) {

                    Drawable markedIconDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.search_detail_icon_marked, null);
                    mAddWordButton.setBackground(markedIconDrawable);
                    Toast.makeText(MyApplication.getContext(), "已添加到生词本", Toast.LENGTH_SHORT).show();
                } else {
                    SupportTools.showToastBy("添加单词失败: 内部错误");
                }
            }
        }
    }

    public void removeWord() {
        if (mIndexString == null || mIndexString.isEmpty()) {
            Toast.makeText(MyApplication.getContext(), "无法操作这个单词, 看起来它好像损坏了", Toast.LENGTH_SHORT).show();
        } else {
            // Removal is not checked for success; the icon and toast change regardless.
            StudyDataController.shared().removeAllWordsFromAllLists(mIndexString); // !!!: 默认删除所有本子
            Drawable unMarkedIconDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.search_detail_icon_mark, null);
            mAddWordButton.setBackground(unMarkedIconDrawable);
            Toast.makeText(MyApplication.getContext(), "已移除生词", Toast.LENGTH_SHORT).show();
        }
    } // end-- functions for words' add and remove

}

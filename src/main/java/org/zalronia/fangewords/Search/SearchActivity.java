/*
 * Runs the main search screen, which holds a navigation drawer, a search-bar fragment, a word-list
 * card that folds and expands, and a web view of remote content. onCreate sets up the drawer,
 * places the search-bar and word-list fragments, tries to start MdxService and loads the web view.
 * onResume repeats the service check, sets up the search bar once MdxService.holder exists, and
 * starts clipboard listening for the hover window. Other code reaches the running screen through
 * the static instance field, which onCreate overwrites each time the activity is created. Voice
 * search goes out with request code 10 and returns through onActivityResult, which passes the text
 * to SearchController. Back presses step back through the detail view, search focus and the
 * expanded list before leaving the screen.
 */
package org.zalronia.fangewords.Search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;

import java.util.ArrayList;
import java.util.Locale;

import org.zalronia.fangewords.Bin.Fragment.BaseExampleFragment;
import org.zalronia.fangewords.Detail.SearchDetailFragment;
import org.zalronia.fangewords.Discover.PostActivity;
import org.zalronia.fangewords.Hover.HoverWindowManager;
import org.zalronia.fangewords.Hover.Permission.HoverPermission;
import org.zalronia.fangewords.Permission.LimitFunction;
import org.zalronia.fangewords.Permission.LoginActivity;
import org.zalronia.fangewords.Permission.PayActivity;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Setting.FeedbackActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Study.BooksActivity;
import org.zalronia.fangewords.Study.ListCellAdapter;
import org.zalronia.fangewords.Study.ListsFragment;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.Data.FileManager;
import org.zalronia.fangewords.Tools.Data.ServerInfo;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.MyScroller;
import org.zalronia.fangewords.Tools.MyWebViewClient;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONObject;

/**
 * Acts as the host that search fragments call back into, and as the listener for drawer item taps.
 */
public class SearchActivity extends AppCompatActivity
        implements BaseExampleFragment.BaseExampleFragmentCallbacks,
        NavigationView.OnNavigationItemSelectedListener{

    //nav & menu
    public DrawerLayout mDrawerLayout;
    /**
     * Assigned in setupNavigationView; refreshDrawerItems reads its menu, so setupNavigationView
     * must run first.
     */
    public NavigationView mNavigationView;
    /**
     * Action view of the hover menu item; its checked state mirrors whether hover permission is
     * granted and is read back in onNavigationItemSelected.
     */
    public Switch mMenuSwitchHover;
    /**
     * Action view of the offline voice menu item; its checked state is the value saved through
     * Settings.setShouldVoiceEngineOffline.
     */
    public Switch mMenuSwitchOffline;

    //Search
    public SearchBarFragment mSearchBarFragment;
    /**
     * Starts MdxService only when storage permission is granted and MdxService.holder is still
     * null, so calling it from both onCreate and onResume does not send a second start while a
     * holder is set.
     */
    public void tryStartMdxService() {
        if (FileManager.hasStoragePermissions(this) && MdxService.holder == null) {
            Intent service = new Intent(this, MdxService.class);
            service.setAction("zalronia.org.service.mdx");
            startService(service);
        }
    }
    /**
     * Selects how the word screen opens from the list card; toString gives the short mode name
     * instead of the constant name.
     */
    public enum QuickMode {
        quick_card("card"),
        quick_play("play"),
        normal("normal");

        private String mModeName;

        QuickMode(String modeName) {
            this.mModeName = modeName;
        }

        @Override
        public String toString() {
            return mModeName;
        }

    }

    //Main content
    public ConstraintLayout mMainContentWrapper;
    /**
     * Scroll container of the main content; scrolling is turned off while the list card is
     * expanded and back on when it folds.
     */
    public MyScroller mMainContentScroller;
    public QuickMode mQuickMode;
    public View mWordListCard;
    /**
     * Made visible only while the list card is expanded, so onBackPressed uses its visibility to
     * decide whether a back press should fold the card.
     */
    public ConstraintLayout mFoldWrapper;
    public ListsFragment mListsFragment;
    /**
     * Shows the remote multi-content page; assigned in setupMultiContentWebView, which must run
     * before either preload or reload.
     */
    public WebView mWebView;
    /**
     * Height of the list card just before it expands, saved so foldListsWrapper can restore it
     * exactly.
     */
    public int mWordListCardPreHeight;

    //presses count
    Boolean pressed_once = false;
    /**
     * Set on the first back press that reaches the final branch of onBackPressed and cleared on
     * each resume, so the two presses needed to leave must happen without leaving the screen in
     * between.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets instance before any view or fragment is built, so callbacks that reach the screen
        // through the static field see this activity.
        SupportTools.setFullScreen(this, true);
        instance = this; //refresh
        setContentView(R.layout.activity_search_advance);
        mDrawerLayout = findViewById(R.id.activity_search_advance);
        // The drawer must be found before setupNavigationView, because onAttachSearchViewToDrawer
        // later links the search view's menu button to mDrawerLayout.
        setupNavigationView();
        mSearchBarFragment = new SearchBarFragment();
        showFragment(mSearchBarFragment);
        tryStartMdxService();
        showWordLists();

        // Loads the web view last, after the fragments have been placed and the service start has
        // been tried.
        setupMultiContentWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);
        LimitFunction.autoCheckUpdate(this);
        // Clearing the flag here means a back press from before the user left the screen cannot
        // count as the first of the two presses.
        pressed_once = false;

        tryStartMdxService();
        // Checks the hasStartedListen flag so clipboard listening starts at most once, and only
        // after hover permission has been granted.
        if (HoverWindowManager.shared().hasStartedListen == false && HoverPermission.shared().hasHoverPermission()) {
            HoverWindowManager.shared().startPasteBoardListening();
        }

        // The search bar is only set up when the service holder exists; on the first resume it may
        // still be null because the service was started just before.
        if (MdxService.holder != null) {
            mSearchBarFragment.setupSearchBar();
        }
        View view = this.getCurrentFocus();
        if (view != null) {
            // Hides the soft keyboard left open on whichever view has focus when the screen comes
            // back.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //hide softInput
        }
    }

    /**
     * Replaces whatever fragment is in the main container instead of adding a new one, so showing
     * a fragment never stacks a second copy.
     */
    private void showFragment(BaseExampleFragment fragment) {
       getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    //NavigationView设置
    public void setupNavigationView() {
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Null tint list keeps the icons in their own colours instead of the default single tint.
        mNavigationView.setItemIconTintList(null); //设置icon为原色
    }

    @Override
    public void onAttachSearchViewToDrawer(FloatingSearchView searchView) {
        // Called by the search fragment so the menu button on its bar opens this drawer.
        searchView.attachNavigationDrawerToMenuButton(mDrawerLayout);
    }

    /**
     * Rebuilds the logged-in or logged-out header and re-reads both switch states from Settings
     * and HoverPermission, so it must run again after login, logout or a permission change to show
     * the current state.
     */
    public void refreshDrawerItems() {
        View menu_login_item = mDrawerLayout.findViewById(R.id.app_menu_logined_wrapper);
        // The logged-in row shows only when an email is stored; a null or empty email hides it.
        // The label is the nickname, one space, then the email.
        if (Settings.mUserEmail == null || Settings.mUserEmail.isEmpty()) { //刷 NavMenu
            menu_login_item.setVisibility(View.GONE);
        } else {
            menu_login_item.setVisibility(View.VISIBLE);

            TextView textView = menu_login_item.findViewById(R.id.app_menu_logined_txt);

            String textToShow = Settings.mNickName+" "+Settings.mUserEmail;
            textView.setText(textToShow);
        }
        // Tapping the logged-in row asks for confirmation before Settings.logOut; the drawer is
        // closed right after the dialog is shown, so the dialog stays in front.
        menu_login_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                builder.setTitle("确认注销账户吗?");
                builder.setMessage("注销账户后，您的所有学习数据会被清除。\n\n我们建议在注销账户前进行一次数据同步，将学习数据保存到云端。");
                builder.setPositiveButton("确认注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Settings.logOut();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                mDrawerLayout.closeDrawer(Gravity.START); //close this menu
            }
        });

        // Tapping the logged-out row opens LoginActivity and closes the drawer.
        mDrawerLayout.findViewById(R.id.app_menu_unlogin_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentToLogin = new Intent(SearchActivity.this, LoginActivity.class);
                startActivity(intentToLogin);
                mDrawerLayout.closeDrawer(Gravity.START); //close this menu
            }
        });

        mMenuSwitchHover = (Switch) mNavigationView.getMenu().findItem(R.id.app_menu_item_hover).getActionView();

        // The switch itself is not clickable, so a tap goes to the menu item and is handled in
        // onNavigationItemSelected.
        mMenuSwitchHover.setClickable(false);
        Boolean hoverOn = HoverPermission.shared().hasHoverPermission();
        mMenuSwitchHover.setChecked(hoverOn);

        mMenuSwitchOffline = (Switch) mNavigationView.getMenu().findItem(R.id.app_menu_item_wall).getActionView();

        // Same as the hover switch: taps on the row are handled in onNavigationItemSelected, which
        // flips this switch and saves its state.
        mMenuSwitchOffline.setClickable(false);
        Boolean offlineOn = Settings.getShouldVoiceEngineOffline();
        mMenuSwitchOffline.setChecked(offlineOn);
    }

    /**
     * Returning false at the end keeps the tapped item from being shown as selected in the drawer.
     */
    @Override //DrawerItem click
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.app_menu_item_wall:
                // Offline voice can be toggled only when the package checked here is installed;
                // otherwise only an alert about voice recognition is shown and the setting is left
                // unchanged.
                if (SupportTools.isAppInstalled(this, "com.google.android.googlequicksearchbox")) {
                    // Flips the switch first, then saves the new checked value and shows the alert
                    // for that value, so the switch, the setting and the message always agree.
                    mMenuSwitchOffline.setChecked(!mMenuSwitchOffline.isChecked());
                    Settings.setShouldVoiceEngineOffline(mMenuSwitchOffline.isChecked());

                    if (mMenuSwitchOffline.isChecked()) {
                        Alert.showGoogleVoiceRecognitionOfflineAble(this);
                    } else {
                        Alert.showGoogleVoiceRecognitionOfflineDisable(this);
                    }
                }
                else {
                    Alert.showGoogleVoiceRecognition(this);
                }
                break;
            case R.id.app_menu_item_feedback:
                FeedbackActivity.showUP(this);
                break;
            case R.id.app_menu_item_mark:
                showWordAddMethodMenu(item.getActionView());
                break;
            case R.id.app_menu_item_hover:
                // An unchecked switch means hover permission is missing, because
                // refreshDrawerItems set it from hasHoverPermission; the drawer closes before the
                // permission request, and a granted permission can only be turned off in system
                // settings.
                if (! mMenuSwitchHover.isChecked()) { //no permission
                    mDrawerLayout.closeDrawer(Gravity.START);
                    HoverPermission.shared().requestPermission(this);
                }
                else {
                    Alert.showInfoAlertBy(this, "遇到一点小问题", "需要在系统设置里手动关闭悬浮窗权限哦", "好的");
                }
                break;
            case R.id.app_menu_item_payment:
                // Opens the payment screen only when isLogin returns true for this activity.
                if (LimitFunction.isLogin(this, "激活功能不可用")) {
                    PayActivity.showUP(this);
                }
                break;
            case R.id.app_menu_item_check_update:
                mDrawerLayout.closeDrawer(Gravity.START);
                // The update check runs 200 ms after the drawer starts closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LimitFunction.checkUpdate(SearchActivity.this);
                    }
                }, 200);
                break;
            case R.id.app_menu_item_developer:
                Alert.showInfoAlertBy(SearchActivity.this, "这是开发者预留的小工具", "请在开发者指导下使用此功能。\n如需帮助，请微信添加 sample_dev", "好的");
                // Shows the info alert and then the developer popup anchored to the item's action
                // view.
                showDeveloperToolsMenu(item.getActionView());
                break;
        }

        return false;
    }

    //设置PopupMenu
    public void showWordAddMethodMenu(View anchor) {
        // Item ids 1 and 2 match the two choices, while getItem takes a zero-based position, so
        // position 1 is the ask-each-time entry and position 0 is save-to-current-list.
        PopupMenu menu = new PopupMenu(this, anchor, Gravity.RIGHT);
        menu.getMenu().add(Menu.NONE, 1, 1, "保存到当前单词本");
        menu.getMenu().add(Menu.NONE, 2, 2, "每次询问");
        if (Settings.getAskEachTime() == true) {
            menu.getMenu().getItem(1).setChecked(true);
        }
        else {
            menu.getMenu().getItem(0).setChecked(true);
        }
        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Choice 1 turns the ask-each-time setting off and choice 2 turns it on; returning
                // true marks the click as handled.
                if (id == 1) {
                    Settings.setAskEachTime(false);
                }
                if (id == 2) {
                    Settings.setAskEachTime(true);
                }
                return true;
            }
        });
    }

    public void showDeveloperToolsMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor, Gravity.RIGHT);
        menu.getMenu().add(Menu.NONE, 1, 1, "同步iOS版学习数据");
        menu.getMenu().add(Menu.NONE, 2, 2, "清除学习数据");
        menu.getMenu().add(Menu.NONE, 3, 3, "修改服务器地址");
        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Upload then download runs only when canUse allows cloud sync for this screen.
                if (id == 1) { //sync from iOS
                    if (LimitFunction.canUse(SearchActivity.this, "无法同步学习数据到云端", "将学习数据存到云端，并在多个设备中同步")) {
                        StudyDataController.shared().uploadDataThenDownload(true);
                    }
                }
                if (id == 2) {
                    // Shows a success or failure toast from the boolean returned by
                    // tryMoveDataBeforeCoverWrite.
                    if (StudyDataController.shared().tryMoveDataBeforeCoverWrite(true)) {
                        SupportTools.showToastBy("操作成功");
                    }
                    else {
                        SupportTools.showToastBy("操作失败");
                    }
                }
                if (id == 3) {
                    showDialog_ChangeServer();
                }
                return true;
            }
        });
    }

    /**
     * The address is kept through Settings.setServerName, and each button that changes it calls
     * ServerInfo.init right after, so the new address is re-read before the next request.
     */
    public void showDialog_ChangeServer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改方格单词服务器地址");
        builder.setMessage("由于方格单词服务器设在意大利境内，由于政策原因，也许会出现服务器无法使用的特殊情况。如果您的方格单词无法连接到服务器，请参考方格单词公众号或联系开发者获取新的服务器地址。");
        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_single_input, findViewById(android.R.id.content), false);
        final EditText input = viewInflated.findViewById(R.id.dialog_single_input);
        input.setText(ServerInfo.urlRoot.replace("http://", ""));
        builder.setView(viewInflated);
        builder.setNeutralButton("恢复默认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Restores the built-in server address and refreshes ServerInfo without reading
                // the text field.
                Settings.setServerName("https://203.0.113.10");
                ServerInfo.init(); //refresh
                SupportTools.showToastBy("恢复服务器地址成功");
            }
        });
        builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String server_name = input.getText().toString();
                // Posts the check to the main thread's queue, so it runs after the click callback
                // has returned and the dialog starts closing.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (server_name == null || server_name.equals("")) {
                            SupportTools.shared().showToastBy("服务器地址不能为空哦");
                            return;
                        }
                        String final_name;
                        if (server_name.contains("http://") || server_name.contains("https://")) {
                            final_name = server_name;
                        } else {
                            final_name = "http://" + server_name;
                        }
                        Settings.setServerName(final_name);
                        ServerInfo.init(); //refresh
                        SupportTools.showToastBy("修改服务器地址成功");
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("🐞创建Menu", "?????");
        return true;
    }

    //语音搜索
    //Voice core
    Intent intent;
    /**
     * Asks LimitFunction first; when use is allowed it builds a speech-recognition intent that
     * prefers offline recognition and sends it with request code 10, which onActivityResult
     * matches.
     */
    public void doVoiceSearch(final Boolean isChineseVoice) {
        if (LimitFunction.canUse(this, "default", "说出意大利语或汉语，通过方格单词准确识别并且翻译它们")) {
            intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            String LANG_CODE;
            // Chinese voice uses Locale.TRADITIONAL_CHINESE ("zh_TW") when the offline setting is
            // on and Locale.SIMPLIFIED_CHINESE ("zh_CN") when it is off; any other call uses
            // Locale.ITALIAN ("it").
            if (isChineseVoice) {
                if (Settings.getShouldVoiceEngineOffline()) {
                    LANG_CODE = Locale.TRADITIONAL_CHINESE.toString();
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANG_CODE);
                }
                else {
                    LANG_CODE = Locale.SIMPLIFIED_CHINESE.toString();
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANG_CODE);
                }
            } else {
                LANG_CODE = Locale.ITALIAN.toString();
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANG_CODE);
            }
            // If no installed activity can handle the intent, an alert about voice recognition is
            // shown instead of starting it.
            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 10);
            } else {
                Alert.showGoogleVoiceRecognition(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10 with data goes on; cancelled or failed
        // recognition does nothing.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            //有可能传回多个文字，选第一个
            ArrayList<String> result_arr = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate is used, and an empty list or a null first entry leaves the
            // search untouched.
            if (result_arr.size() > 0) {
                String text = result_arr.get(0);
                if (text != null) {
                    // The mode must be set before the text and the trigger, because
                    // triggerSearchByMode runs the search that matches the current mode.
                    SearchController.shared().setSearchMode(SearchController.SearchMode.GoogleVoice);
                    SearchController.shared().setSearchingText(text);
                    SearchController.shared().triggerSearchByMode();
                    // Marks the bar as busy and shows the spinner for the search that was just
                    // triggered.
                    instance.mSearchBarFragment.isShowingProgress = true;
                    instance.mSearchBarFragment.mSearchView.showProgress();
                    SupportTools.showToastBy("开始翻译 "+text);
                }
            }
        }
    }

    //mDetail
    public void showDetailBy(String word, String info) {
        // Makes the detail container visible before replacing its fragment; onBackPressed hides it
        // again through exitSearchDetailShowing when it sees the container visible.
        SearchDetailFragment detailFragment = new SearchDetailFragment();
        detailFragment.putArgs(word, info);
        findViewById(R.id.search_detail_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.search_detail_container, detailFragment)
                .commit();
    }

    //WordList Fold and expand
    public static SearchActivity instance;
    /**
     * Looks up the card views and installs their click handlers; mFoldWrapper and the other fields
     * read by foldListsWrapper and onBackPressed are assigned only here, so this must run before
     * those are used.
     */
    public void setupWordListFolder() {
        mMainContentWrapper = findViewById(R.id.search_activity_main_content_wrapper);
        mMainContentScroller = findViewById(R.id.search_activity_main_content_scroller);
        mWordListCard = findViewById(R.id.word_list_card);
        final ViewGroup.LayoutParams params = mWordListCard.getLayoutParams();
        mFoldWrapper = findViewById(R.id.word_list_card_fold_wrapper); //set it visible to implement foldback

        View expand_wrapper = findViewById(R.id.word_list_expand_wrapper);
        expand_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the top and locks scrolling so the expanded card starts at the top
                // and cannot be scrolled away.
                mMainContentScroller.scrollTo(0,0);

                mMainContentScroller.setScrollingEnabled(false);
                mWordListCardPreHeight = mWordListCard.getHeight();
                // Starting a ChangeBounds transition before the height change animates the card
                // growing instead of jumping to its new size.
                TransitionManager.beginDelayedTransition((CardView) mWordListCard, new TransitionSet().addTransition(new ChangeBounds()));
                // A fixed height fills the wrapper minus 56 dp; with a 1800 px wrapper and
                // dpToPx(56) returning 168, the card becomes 1632 px tall.
                params.height = mMainContentWrapper.getHeight() - SupportTools.dpToPx(56); //don't use wrap_content.

                mWordListCard.setLayoutParams(params);
                mFoldWrapper.setVisibility(View.VISIBLE);
                View card_container = findViewById(R.id.word_list_card_list_container);
                card_container.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the visible fold strip folds the card back through the shared instance.
        mFoldWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.foldListsWrapper();
            }
        });

        setupTopActionButtons();
        setupBottomActionButtons();
        resetExpandButton();
    }

    /**
     * Reverses the expand step: animates back to the saved height, hides the fold strip and list
     * container, re-enables scrolling and refreshes the current-list label.
     */
    public void foldListsWrapper() {
        ViewGroup.LayoutParams params = mWordListCard.getLayoutParams();
        TransitionManager.beginDelayedTransition((CardView) mWordListCard, new TransitionSet().addTransition(new ChangeBounds()));
        params.height = mWordListCardPreHeight;
        mWordListCard.setLayoutParams(params);
        mFoldWrapper.setVisibility(View.GONE);
        View card_container = findViewById(R.id.word_list_card_list_container);
        card_container.setVisibility(View.GONE);
        mMainContentScroller.setScrollingEnabled(true);
        resetExpandButton();
    }

    /**
     * Uses the saved list index to name the current word list, or shows a placeholder when the
     * adapter holds no lists.
     */
    public void resetExpandButton() {
        int current_index = Settings.getCurrentListIndex();
        if (ListCellAdapter.holder.lists.size() > 0) {
            String current_list_name = ListCellAdapter.holder.lists.get(current_index).list_name;
            TextView current_list_label = findViewById(R.id.word_list_card_current_list_label);
            current_list_label.setText(current_list_name);
        } else {
            TextView current_list_label = findViewById(R.id.word_list_card_current_list_label);
            current_list_label.setText("暂无单词本");
        }

        View wrapper_view = findViewById(R.id.word_list_card_current_list_wrapper);
        wrapper_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the current-list row opens that list's words in normal mode.
                ListCellAdapter.holder.showWordsActivityByIndex(QuickMode.normal);
            }
        });


    }

    public void setupTopActionButtons() {
        View action_sync = findViewById(R.id.word_list_top_action_sync);
        action_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sync runs only when canUse allows it.
                if (LimitFunction.canUse(SearchActivity.this, "无法同步学习数据到云端", "将学习数据存到云端，并在多个设备中同步")) {
                    StudyDataController.shared().syncStudyData();
                }
            }
        });

        View action_add = findViewById(R.id.word_list_top_action_add);
        action_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopMenu_Add_List(view);
            }
        });
    }

    /**
     * Choice 1 opens the create dialog and choice 2 opens BooksActivity.
     */
    public void showPopMenu_Add_List(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(Menu.NONE, 1, 1, "创建空的单词本");
        menu.getMenu().add(Menu.NONE, 2, 2, "从方格单词下载");
        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == 1) {
                    showDialog_Create_List();
                }
                if (id == 2) {
                    Intent intent = new Intent(SearchActivity.this, BooksActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * Creates a named list and makes it the current one; the work is posted to run after the click
     * callback returns, like the server dialog.
     */
    public void showDialog_Create_List() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("创建新的单词本");
        builder.setMessage("请不要与已经存在的单词本重名哦");
        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_single_input, findViewById(android.R.id.content), false);
        final EditText input = viewInflated.findViewById(R.id.dialog_single_input);
        builder.setView(viewInflated);
        builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mNewListName = input.getText().toString();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty name only shows a toast, and nothing is created.
                        if (mNewListName == null || mNewListName.equals("")) {
                            SupportTools.shared().showToastBy("单词本名称不能为空哦");
                            return;
                        }
                        // makeSafeJsonListWith returning null, or insertListWithSafeJson returning
                        // a null id, stops the steps that follow.
                        JSONObject safeJSon = StudyDataController.shared().makeSafeJsonListWith(mNewListName);
                        if (safeJSon != null) {
                            String new_id = StudyDataController.shared().insertListWithSafeJson(safeJSon);
                            if (new_id != null) {
                                // The adapter is refreshed before the search, so the new list is
                                // in the lists being scanned by its id.
                                ListCellAdapter.holder.displayByRule(); //Refresh
                                // Each list whose unico_id equals the new id becomes the current
                                // index, and the label is refreshed to show it.
                                for (Integer i = 0; i < ListCellAdapter.holder.lists.size(); ++i) {
                                    if (ListCellAdapter.holder.lists.get(i).unico_id.equals(new_id)) {
                                        Settings.setCurrentListIndex(i);
                                        instance.resetExpandButton();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Places a new ListsFragment in the card's list container, which stays hidden until the card
     * is expanded.
     */
    public void showWordLists() {
        mListsFragment = new ListsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.word_list_card_list_container, mListsFragment)
                .commit();
    }

    public void setupBottomActionButtons() {
        View card_mode = findViewById(R.id.word_list_card_cardbutton);
        card_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks access against the activity MyApplication reports as current, which
                // onResume sets to this screen.
                if (LimitFunction.canUse(MyApplication.getCurrentActivity(), "default", "通过滑动抽认卡片的方式，来学习意大利语")) {
                    //go
                    ListCellAdapter.holder.showWordsActivityByIndex(QuickMode.quick_card);
                }
            }
        });

        View play_mode = findViewById(R.id.word_list_card_playbutton);
        play_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the current list's words in play mode when canUse allows it.
                if (LimitFunction.canUse(MyApplication.getCurrentActivity(), "default", "像复读机一样循环地听读意大利语，即使锁屏状态下也可以听哦。")) {
                    // The words screen starts playing once its player is set up.
                    ListCellAdapter.holder.showWordsActivityByIndex(QuickMode.quick_play);
                }
            }
        });
    }


    // MultiContent
    public void preloadMultiContentWebView() {
        // Reads the cached copy when one exists and only goes to the network otherwise, so content
        // shows even without a connection.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.loadUrl(ServerInfo.urlMulticontents());
    }

    public void reloadMultiContentWebView() {
        // Uses normal cache rules; the mode stays on the shared settings, so later loads in this
        // web view also use it.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.loadUrl(ServerInfo.urlMulticontents());
    }
    /**
     * Enables scripts, DOM storage, database and app cache under a webcache folder in the app's
     * files directory, then loads from cache and reloads from the network when one is available.
     */
    public void setupMultiContentWebView() {
        mWebView = findViewById(R.id.multi_content_web_view);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //cache 控制
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath()+"/webcache";
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
        //global view control
        mWebView.setWebViewClient(new MyWebViewClient(this) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url_string = request.getUrl().toString();
                // The match ignores case on both sides, so any URL containing
                // "multi-contents/current_version" stays in this web view.
                if (url_string.toLowerCase().contains("Multi-Contents/current_version".toLowerCase())){
                    //内容，不跳转
                    view.loadUrl(url_string);
                }
                else { //加载 文章， 工具等内容
                    // Any other link opens in PostActivity; returning true keeps the web view from
                    // following the link itself.
                    PostActivity.showUP(SearchActivity.this, url_string);
                }
                return true;
            }
        });

        preloadMultiContentWebView();
        if (SupportTools.isNetworkAvailable()) {
            reloadMultiContentWebView();
        }
    }

    // returning stack
    @Override
    public void onBackPressed() {
        // Each press handles one layer, checked in order: detail view open, then search bar
        // focused, then list card expanded, and only then the two-press exit.
        if (mSearchBarFragment.mSearchDetailContainer.getVisibility() == View.VISIBLE) {
            mSearchBarFragment.exitSearchDetailShowing();
        } else if (mSearchBarFragment.mSearchView.isSearchBarFocused()) {
            mSearchBarFragment.mSearchView.setSearchFocused(false);
        } else if (mFoldWrapper.getVisibility() == View.VISIBLE) {
            instance.foldListsWrapper();
        } else {
            // The first press that reaches this branch only shows a toast; the next one passes to
            // the default back handling.
            if (pressed_once == false) { //goBack
                pressed_once = true;
                SupportTools.showToastBy("再按一次进入后台");
            }
            else {
                pressed_once = true;
                super.onBackPressed();
            }
        }
    }
}

/*
 * Hosts a floating search bar that shows history or dictionary suggestions and darkens the screen
 * behind it while it has focus. onCreateView inflates the layout and prepares a transparent dim
 * overlay, and setupSearchBar, which must run after it, wires every listener. Typing stores the
 * query in mSearchingText and asks SearchController for a buffered search. Results arrive later
 * through MdxService.holder as JSON and are cached in mResultLists. Clicking a suggestion is
 * routed by the controller's displaying mode to write history and open the detail view on
 * SearchActivity, while isShowingProgress tracks the progress bar across these callbacks.
 */
package org.zalronia.fangewords.Search;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.arlib.floatingsearchview.util.Util;
import com.arlib.floatingsearchview.util.view.MenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalronia.fangewords.Bin.Fragment.BaseExampleFragment;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * When registered with an AppBarLayout, onOffsetChanged shifts the floating bar by the app bar's
 * offset so both scroll together.
 */
public class SearchBarFragment extends BaseExampleFragment implements AppBarLayout.OnOffsetChangedListener {

  public FloatingSearchView mSearchView;
  private View mDimSearchViewBackground;
  /**
   * Target alpha of the latest fade; the delayed hide in fadeDimBackground checks it, so a fade-in
   * started within 350 ms keeps the overlay visible.
   */
  private int mDimEndAlpha;
  private RecyclerView mSuggestionsList;
  /**
   * Results for mSearchingText, reused when focus returns or the same text is typed again instead
   * of searching anew.
   */
  private List<ColorSuggestion> mResultLists;
  /**
   * Black drawable whose alpha (0 to 255) is animated to dim the screen; it starts at 0, fully
   * transparent.
   */
  private ColorDrawable mDimDrawable;

  public AppBarLayout mAppBar;

  public LinearLayout mSearchDetailContainer;

  public MenuView mMenuView;

  /**
   * The query that mResultLists belongs to; the mode menu searches it and suggestion clicks store
   * it in history.
   */
  private String mSearchingText = "";

  /**
   * Only when true does tryHideProgress schedule hiding the progress bar.
   */
  public boolean isShowingProgress = false;

  /**
   * Setting the text here without changing mResultLists means a following onSearchTextChanged with
   * the same text shows the cached results rather than searching.
   */
  public void setSearchingText(String iString) {
    mSearchingText = iString;
  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_bar, container, false);

        mSearchView = rootView.findViewById(R.id.main_search_view);
        mSearchDetailContainer = rootView.findViewById(R.id.search_detail_container);
        mMenuView = rootView.findViewById(R.id.menu_view);

        mSuggestionsList = rootView.findViewById(R.id.suggestions_list);

        mDimSearchViewBackground = rootView.findViewById(R.id.dim_background);
        mDimDrawable = new ColorDrawable(Color.BLACK);
        mDimDrawable.setAlpha(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDimSearchViewBackground.setBackground(mDimDrawable);
        } else {
            //the deprecated call is needed below api 16.
            //noinspection deprecation
            mDimSearchViewBackground.setBackgroundDrawable(mDimDrawable);
        }

        // Tapping the dim area clears focus, which runs onFocusCleared and fades the overlay out.
        mDimSearchViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setSearchFocused(false);
            }
        });

        setupDrawer();

        return rootView;
    }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // AppBarLayout reports 0 when fully expanded and negative values while collapsing, so an
    // offset of -56 moves the bar up 56 px.
    mSearchView.setTranslationY(verticalOffset);
  }

  @Override
    public boolean onActivityBackPress() {
        //if mSearchView.setSearchFocused(false) causes the focused search
        //to close, then we do not want to close any other fragments
        if (!mSearchView.setSearchFocused(false)) {
            return false;
        }
        return true;
    }

    private void setupDrawer() {
        // Links the bar's left hamburger to the activity's drawer through the base fragment.
        attachSearchViewActivityDrawer(mSearchView);
    }

    /**
     * Uses views assigned in onCreateView, so it must be called after the view exists.
     */
    public void setupSearchBar() {
        mSearchView.setSearchHint("查词或翻译");

        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // Leaves full-screen mode while the user edits; onFocusCleared restores it.
                SupportTools.setFullScreen(SearchBarFragment.this.getActivity(),false);
                mSearchView.setLeftActionMode(FloatingSearchView.LEFT_ACTION_MODE_SHOW_HOME);
                mSearchDetailContainer.setVisibility(View.GONE);

                tryHideProgress();
                // Dims to 150 of 255, roughly 59 % opacity.
                fadeDimBackground(0,150,null);

                EditText editText = mSearchView.findViewById(R.id.search_bar_text);
                String searchText = editText.getText().toString();
                // An empty bar shows history; otherwise the text is selected so typing replaces
                // it, and the cached results are shown as a copy so the view never holds
                // mResultLists itself.
                if (searchText.isEmpty()) {
                    mSearchView.swapSuggestions(DataHelper.getHistory());
                } else {
                    editText.selectAll();
                    if (mResultLists!=null)
                        mSearchView.swapSuggestions(new ArrayList<>(mResultLists));
                }
            }

            @Override
            public void onFocusCleared() {
                SupportTools.setFullScreen(SearchBarFragment.this.getActivity(),true);
                fadeDimBackground(150,0,null);
                // A visible detail panel keeps the home arrow so it can still be closed; otherwise
                // the hamburger returns.
                if (mSearchDetailContainer.getVisibility() == View.GONE)
                  mSearchView.setLeftActionMode(FloatingSearchView.LEFT_ACTION_MODE_SHOW_HAMBURGER);

                tryHideProgress();
            }
        });

        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {

            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {


                Log.d("🐞","Editing");
                // Any edit drops back to Normal mode, so results of a special mode are replaced by
                // a normal search.
                SearchController.shared().setSearchMode(SearchController.SearchMode.Normal);
                if (newQuery.equals("")) {
                    mSearchView.swapSuggestions(DataHelper.getHistory());
                } else {
                    // Text matching mSearchingText, such as after focus restores the old query,
                    // reuses the cached results.
                    if (newQuery.equals(mSearchingText) && mResultLists != null) {
                        mSearchView.swapSuggestions(new ArrayList<>(mResultLists));
                    }  else {
                        mSearchingText = newQuery;
                        // Cleared at once so a refocus before the new results arrive shows nothing
                        // stale.
                        mResultLists = new ArrayList<ColorSuggestion>();
                        SearchController.shared().doSearchWithBufferTimer(newQuery);
                    }
                }
            }
        });

        MdxService.holder.setOnSearchResultListener(new MdxService.OnSearchResultListener() {
            @Override
            public void onJsGetResult(String iResult) {

                tryHideProgress();

                ///处理查询结果
                List<ColorSuggestion> result = new ArrayList<>();
                try {
                    // Each element is an array whose first string becomes a suggestion:
                    // [["casa",…],["case",…]] yields "casa" and "case". On a parse error, entries
                    // added before it are still shown.
                    JSONArray jsonArray = new JSONArray(iResult);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String s = jsonArray.getJSONArray(i).getString(0);
                        ColorSuggestion aSug = new ColorSuggestion(s);
                        aSug.setIsHistory(false);
                        result.add(aSug);
                    }
                } catch (JSONException e) {

                }

                mSearchView.swapSuggestions(new ArrayList<>(result));

                mResultLists = result;

                // In a special mode the bar is focused so the results list opens even when the
                // search was started from the mode menu.
                if (SearchController.shared().getSearchMode() != SearchController.SearchMode.Normal) {
                    Log.d("🐞特殊查词结果:", mResultLists.toString());
                    if (SearchController.shared().getDisplayingMode()==SearchController.DisplayingMode.NoResult) {
                        mSearchView.setSearchFocused(true);
                    } else if (mResultLists.size()==1) {
                        mSearchView.setSearchFocused(true);
                    } else {
                        mSearchView.setSearchFocused(true);
                    }
                }
            }
        });

        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

                // NoResult ignores the click; SuperSearch starts another search and returns before
                // clearSearchFocus, leaving the bar focused with its progress bar.
                if (SearchController.shared().getDisplayingMode()== SearchController.DisplayingMode.NoResult) {
                    return;
                } else if (SearchController.shared().getDisplayingMode() == SearchController.DisplayingMode.SuperSearch) {
                    SearchController.shared().setSearchMode(SearchController.SearchMode.SuperSearch);
                    SearchController.shared().triggerSearchByMode();

                    isShowingProgress = true;
                    // Reaches this bar's view through the activity's static instance.
                    SearchActivity.instance.mSearchBarFragment.mSearchView.showProgress();
                    return;
                }
                else if (SearchController.shared().getDisplayingMode()==SearchController.DisplayingMode.Google) {
                    // Google results store the typed text together with the chosen translation in
                    // history.
                    String item = searchSuggestion.getBody();
                    //写入历史
                    StudyDataController.shared().insertHistory(mSearchingText,item);
                    ((SearchActivity)getActivity()).showDetailBy(mSearchingText,item);
                } else  if (SearchController.shared().getDisplayingMode()==SearchController.DisplayingMode.Mainpart) {
                    String item = searchSuggestion.getBody();
                    // Mainpart bodies with markup keep only the part before the first "<br>":
                    // "parola<br><small>x</small>" becomes "parola".
                    if (item.contains("<small")) {
                        item = item.split("<br>")[0];
                    }
                    //写入历史
                    StudyDataController.shared().insertHistory(mSearchingText,item);
                    ((SearchActivity)getActivity()).showDetailBy(item,null);
                }
                else{
                    String item = searchSuggestion.getBody();
                    //写入历史
                    StudyDataController.shared().insertHistory(item,"");
                    ((SearchActivity)getActivity()).showDetailBy(item,null);
                }
                // Clearing focus runs onFocusCleared, which restores full screen and removes the
                // dim.
                mSearchView.clearSearchFocus();
            }

            @Override
            public void onSearchAction(String currentQuery) {
                Log.d("🐞","回车");
                // Enter acts as a tap on the first row; if row 0 has no view holder, because the
                // list is empty or not yet laid out, nothing happens.
                if (mSuggestionsList.findViewHolderForAdapterPosition(0) != null) {
                    mSuggestionsList.findViewHolderForAdapterPosition(0).itemView.performClick();
                }
            }
        });

        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {

                if (item.getItemId() == R.id.action_change_mode) {
                    // The child at index 1 of the menu view anchors the mode popup; index 0 is the
                    // voice button.
                    ViewGroup parent = mSearchView.findViewById(R.id.menu_view);
                    View child = parent.getChildAt(1);
                    showSearchModeMenu(child);
                }

            }
        });

        // the menu views exist only after the search view has laid out its menu
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Child 0 gets voice search: a tap calls doVoiceSearch(false) and a long press
                // doVoiceSearch(true), each first checking that the Google search package is
                // installed and showing an alert if not.
                ViewGroup parent = mSearchView.findViewById(R.id.menu_view);
                View v = parent.getChildAt(0);
                v.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        if (!SupportTools.isAppInstalled(SearchBarFragment.this.getActivity(),"com.google.android.googlequicksearchbox")) {
                            Alert.showGoogleVoiceRecognition(SearchBarFragment.this.getActivity());
                        } else {
                            SearchActivity.instance.doVoiceSearch(false);
                        }
                    }
                });

                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (!SupportTools.isAppInstalled(SearchBarFragment.this.getActivity(),"com.google.android.googlequicksearchbox")) {
                            Alert.showGoogleVoiceRecognition(SearchBarFragment.this.getActivity());
                        } else {
                            SearchActivity.instance.doVoiceSearch(true);
                        }
                        // Returning true consumes the long press so the normal click does not also
                        // fire.
                        return true;
                    }
                });
            }
        },500);



        mSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                SearchBarFragment.this.exitSearchDetailShowing();
            }
        });

        //use this listener to listen to navigation drawer events
        mSearchView.setOnLeftMenuClickListener(new FloatingSearchView.OnLeftMenuClickListener() {
            @Override
            public void onMenuOpened() {

                // Drawer items are refreshed before opening so they show current data.
                SearchActivity.instance.refreshDrawerItems();
                SearchActivity.instance.mDrawerLayout.openDrawer(Gravity.START);
            }

            @Override
            public void onMenuClosed() {
            }
        });

        mSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, final ImageView leftIcon,
                                         TextView textView, SearchSuggestion item, int itemPosition) {
                // Every suggestion passed to the view, history or result, is a ColorSuggestion, so
                // the cast holds.
                ColorSuggestion colorSuggestion = (ColorSuggestion) item;
                String textLight = "#787878";

                // History rows get a grey icon at 36 % alpha; other rows clear the icon and make
                // it transparent so a recycled row does not keep a history icon.
                if (colorSuggestion.getIsHistory()) {
                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                            R.drawable.ic_history_black_24dp, null));
                    Util.setIconColor(leftIcon, Color.parseColor(textLight));
                    leftIcon.setAlpha(.36f);
                } else {
                    leftIcon.setAlpha(0.0f);
                    leftIcon.setImageDrawable(null);
                }

                textView.setTextColor(Color.BLACK);
                // highlight the typed query literally inside the suggestion
                String text = colorSuggestion.getBody()
                        .replaceFirst(Pattern.quote(mSearchView.getQuery()),
                                Matcher.quoteReplacement("<font color='"+textLight+"'>" + mSearchView.getQuery() + "</font>"));
                // Only the first case-sensitive match of the query is wrapped: query "ca" in
                // "casa" renders as grey "ca" plus "sa". The body is parsed as HTML too, so its
                // own tags are rendered.
                textView.setText(Html.fromHtml(text));
            }

        });
    }

    /**
     * Hides the detail panel and returns the left action to the hamburger, as when focus clears
     * with no detail shown.
     */
    public void exitSearchDetailShowing() {
      mSearchDetailContainer.setVisibility(View.GONE);
      mSearchView.setLeftActionMode(FloatingSearchView.LEFT_ACTION_MODE_SHOW_HAMBURGER);
    }


    /**
     * The 600 ms delay keeps the bar visible briefly; the flag stays true until the Runnable runs,
     * so repeated calls in that window each post another hide.
     */
    public void tryHideProgress() {
        // hide the progress bar after a short delay
        if (isShowingProgress) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowingProgress = false;
                    mSearchView.hideProgress();
                }
            },600);
        }
    }

    /**
     * Animates the alpha of the dim background from startAlpha to endAlpha
     */
    private void fadeDimBackground(int startAlpha, int endAlpha, Animator.AnimatorListener animatorListener) {
        // Only a fade-in makes the overlay visible; a fade-out leaves it visible until the delayed
        // check hides it.
        if (endAlpha != 0) {
            mDimSearchViewBackground.setVisibility(View.VISIBLE);
        }
        mDimEndAlpha = endAlpha;
        ValueAnimator anim = ValueAnimator.ofInt(startAlpha, endAlpha);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                mDimDrawable.setAlpha(val);
            }
        });

        if (animatorListener != null) {
            anim.addListener(animatorListener);
        }
        // Duration matches the 350 ms delay of the hide check below.
        anim.setDuration(350);
        anim.start();

        // The delay equals the animation duration, so the view is only hidden once a fade to 0 has
        // finished, and only if no fade-in started since. endAlpha is read inside the Runnable, so
        // it must stay effectively final.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (endAlpha == 0 && mDimEndAlpha == 0) {
                    mDimSearchViewBackground.setVisibility(View.GONE);
                }
            }
        }, 350);
    }

  /**
   * Pops up the search mode list anchored at the given menu view and starts a search in the chosen
   * mode.
   */
  private void showSearchModeMenu(View anchor) {
    PopupMenu popupMenu = new PopupMenu(this.getActivity(),anchor,Gravity.RIGHT);
    MenuInflater inflater = popupMenu.getMenuInflater();
    inflater.inflate(R.menu.menu_search_mode,popupMenu.getMenu());
    popupMenu.show();
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // An id matching no item leaves the default Normal mode.
        SearchController.SearchMode aMode = SearchController.SearchMode.Normal;
        if (item.getItemId() == R.id.item_search_mode_normal) {
          aMode = SearchController.SearchMode.Normal;
        }
        if (item.getItemId() == R.id.item_search_mode_mainpart) {
          aMode = SearchController.SearchMode.Mainpart;
        }
        if (item.getItemId() == R.id.item_search_mode_origin) {
          aMode = SearchController.SearchMode.Origin;
        }
        if (item.getItemId() == R.id.item_search_mode_root) {
          aMode = SearchController.SearchMode.Root;
        }
        if (item.getItemId() == R.id.item_search_mode_google_it_zh) {
          aMode = SearchController.SearchMode.GoogleItZh;
        }
        if (item.getItemId() == R.id.item_search_mode_google_en_zh) {
          aMode = SearchController.SearchMode.GoogleEnZh;
        }
        if (item.getItemId() == R.id.item_search_mode_google_it_en) {
          aMode = SearchController.SearchMode.GoogleItEn;
        }
        if (item.getItemId() == R.id.item_search_mode_google_en_it) {
          aMode = SearchController.SearchMode.GoogleEnIt;
        }

        // A mode search needs a non-empty query; it shows progress, toasts the mode name, sets the
        // mode and triggers the search, and its results arrive in onJsGetResult, which refocuses
        // the bar because the mode is no longer Normal.
        if (mSearchingText!=null && !mSearchingText.equals("")) {
          Log.d("🐞特殊查词:",mSearchingText);
          isShowingProgress = true;
          SearchActivity.instance.mSearchBarFragment.mSearchView.showProgress();
          Toast.makeText(SearchBarFragment.this.getActivity().getApplicationContext(),aMode.toString(),Toast.LENGTH_SHORT).show();
          SearchController.shared().setSearchMode(aMode);
          SearchController.shared().triggerSearchByMode();
          fadeDimBackground(0,150,null);
        } else {
          SupportTools.showToastBy("请输入要查询的内容哦");
        }
        return true;
      }
    });
    // The dismiss listener does nothing, so closing the popup without a choice changes no state.
    popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
      @Override
      public void onDismiss(PopupMenu menu) {

      }
    });
  }

}

/*
 * Shows the search detail as a card over a transparent, full-screen window, and closes when the
 * shaded area is tapped. showUP stores the index and key strings in static fields and starts the
 * activity with system transitions turned off. onCreate sets the window style and runs the card's
 * rise-in animation. Each onResume builds a new SearchDetailFragment from the static strings. The
 * static holder points at the live instance so other code can reach it.
 */
package org.zalronia.fangewords.Detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.SupportTools;

/**
 * 用遮罩方式显示, 可关闭的 Activity, 内部复用 SearchDetailFragment
 */
public class SearchDetailHoverActivity extends AppCompatActivity {

    // public Constant --
    public View mCardView;
    // public Constant ++

    // CONFIG --
    Integer CARD_VIEW_TOP_MARGIN = 60;
    /**
     * The rise-in animation runs for twice this value, 200 ms.
     */
    Integer CARD_VIEW_ANIMATE_DURATION = 100;
    // CONFIG ++

    // Singleton for out using --
    public static SearchDetailHoverActivity holder;
    // Singleton for out using ++

    // Tmp info save
    public static String mIndexString;
    public static String mKeyString;

    /**
     * The arguments go into static fields, so the latest call wins for every instance; the extras
     * bring them back when the system restores the screen in a new process.
     * context must be an Activity for the cast below.
     */
    public static void showUP(Context context, String indexString, String keyString) {
        mIndexString = indexString;
        mKeyString = keyString;
        Intent intent = new Intent(context, SearchDetailHoverActivity.class);
        intent.putExtra("index_string", indexString).putExtra("key_string", keyString);
        // The no-animation flag and overridePendingTransition(0, 0) turn off the system
        // transition, so only the card animation is seen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0); // !!!
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // holder is cleared in onDestroy only if it still points here, so an older instance cannot
        // clear a newer one.
        holder = this;
        // Values set by showUP take precedence; the extras are read only when the static index is
        // still null.
        if (mIndexString == null) {
            mIndexString = getIntent().getStringExtra("index_string");
            mKeyString = getIntent().getStringExtra("key_string");
        }
        setContentView(R.layout.activity_search_detail_hover);

        // Views
        mCardView = findViewById(R.id.hover_search_detail_card);

        //++ Window Color --
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT); // 透明
        }
        //-- Window Color


        // setup animate
        mCardView.animate().alpha(0).y(SupportTools.dpToPx(CARD_VIEW_TOP_MARGIN+60)).setDuration(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd (Animator animation) {
                //氢气球升起来的动画
                super.onAnimationEnd(animation);
                // Example: the card first snaps to 120 dp and alpha 0 in zero time, then after 200
                // ms rises to 60 dp while fading in over 200 ms. Clearing the listener stops this
                // step from starting again when it ends.
                mCardView.animate().alpha(1).y(SupportTools.dpToPx(CARD_VIEW_TOP_MARGIN+0)).setDuration(CARD_VIEW_ANIMATE_DURATION*2)
                        .setStartDelay(200).setInterpolator(new DecelerateInterpolator()).setListener(null);
            }
        });

        // 点击遮罩区域时关闭
        ConstraintLayout shadowWrapper = findViewById(R.id.search_detail_hover_activity_detail_container_shadow);
        shadowWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting runs the dismiss after the click has been handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        animateDismiss();
                    }
                });
            }
        });

    }

    /**
     * Currently this only finishes; onPause turns off the exit transition.
     */
    public void animateDismiss() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setCurrentActivity(this);

        // Each resume replaces the old fragment with a new one, so the entry is rendered again
        // every time.
        setupSearchDetailFragment();
    }

    @Override
    protected void onDestroy() {
        if (holder == this) holder = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Calling overridePendingTransition here also drops the system animation when leaving or
        // finishing.
        super.onPause();

        // 关闭切换动画
        overridePendingTransition(0, 0);
    }

    /**
     * ++ 辅助函数 --
     */

    public void setupSearchDetailFragment() {
        SearchDetailFragment searchDetailFragment = new SearchDetailFragment();
        // putArgs runs before commit, so onCreateView finds the strings already set.
        searchDetailFragment.putArgs(mIndexString, mKeyString);
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_container_in_search_detail_hover_activity, searchDetailFragment).commit();
    }

    /**
     * -- 辅助函数 ++
     */

}

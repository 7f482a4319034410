/*
 * Builds the words screen's player bar in code and exposes its widgets as public fields. The bar
 * is a horizontal row: a stop button, a seek bar that takes the spare width, and a display button.
 * Once the view exists, WordsActivity.instance.setupAutoPlayerFunction is called to wire these
 * widgets. That activity instance must therefore already be set when this fragment's view is
 * created.
 */
package org.zalronia.fangewords.Study;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.zalronia.fangewords.Tools.SupportTools;

/**
 * The player bar of the words screen: stop, progress (seekable) and the display options.
 */
public class PlayerFragment extends Fragment {

    public Button mPlayButton;
    public SeekBar mProgressBar;
    public Button mMenuButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(SupportTools.dpToPx(8), 0, SupportTools.dpToPx(8), 0);
        bar.setBackgroundColor(Color.WHITE);

        mPlayButton = new Button(getActivity());
        mPlayButton.setText("停止");
        mProgressBar = new SeekBar(getActivity());
        // Progress runs from 0 to 100, so a position is given as a percentage of the way through.
        mProgressBar.setMax(100);
        mMenuButton = new Button(getActivity());
        mMenuButton.setText("显示");

        bar.addView(mPlayButton);
        // A width of 0 with weight 1 makes the seek bar fill whatever width the two buttons leave.
        bar.addView(mProgressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mMenuButton);
        return bar;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned the three fields, so the activity finds them
        // non-null when it wires them.
        WordsActivity.instance.setupAutoPlayerFunction();
    }
}

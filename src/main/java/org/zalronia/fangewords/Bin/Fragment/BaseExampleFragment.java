/*
 * Base for fragments that show a FloatingSearchView and let the host activity wire its navigation
 * drawer to that view. onAttach requires the activity to implement BaseExampleFragmentCallbacks
 * and keeps it as the callback target. onDetach drops the reference. Between the two, subclasses
 * call attachSearchViewActivityDrawer to pass their search view to the host.
 */
package org.zalronia.fangewords.Bin.Fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.arlib.floatingsearchview.FloatingSearchView;

/**
 * A fragment that holds a FloatingSearchView and lets its activity attach the navigation drawer
 * to the search bar's menu button.
 */
public abstract class BaseExampleFragment extends Fragment {

    private BaseExampleFragmentCallbacks mCallbacks;

    public interface BaseExampleFragmentCallbacks {
        void onAttachSearchViewToDrawer(FloatingSearchView searchView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check makes a host without the callbacks fail at attach time, instead of never
        // receiving the search view.
        if (context instanceof BaseExampleFragmentCallbacks) {
            mCallbacks = (BaseExampleFragmentCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BaseExampleFragmentCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to its old activity; after this,
        // attachSearchViewActivityDrawer does nothing.
        mCallbacks = null;
    }

    protected void attachSearchViewActivityDrawer(FloatingSearchView searchView) {
        if (mCallbacks != null) {
            mCallbacks.onAttachSearchViewToDrawer(searchView);
        }
    }

    public abstract boolean onActivityBackPress();
}

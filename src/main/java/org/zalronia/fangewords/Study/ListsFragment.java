package org.zalronia.fangewords.Study;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.zalronia.fangewords.Search.SearchActivity;

/**
 * The word lists inside the search screen's word-list card.
 */
public class ListsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ListCellAdapter(getActivity()));
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card's buttons read ListCellAdapter.holder, so they are set up once it exists.
        SearchActivity.instance.setupWordListFolder();
    }
}

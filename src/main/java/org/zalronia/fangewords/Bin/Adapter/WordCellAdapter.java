/*
 * Feeds a swipeable list of study words. The cell count comes from the word list passed in, and
 * every cell is inflated from one layout. fillValues leaves each cell's content untouched, and
 * getItem returns null for every position.
 */
package org.zalronia.fangewords.Bin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Tools.Data.StudyDataController;

public class WordCellAdapter extends BaseSwipeAdapter {

    private List<StudyDataController.Model.Word> items;
    private Context context;

    public WordCellAdapter(List<StudyDataController.Model.Word> items, Context context ) {
        this.items = items;
        this.context = context;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // get convertView
        return LayoutInflater.from(context).inflate(R.layout.cell_word_list, null);
    }

    @Override
    public int getCount() {
        // Calling size() here throws a NullPointerException if the adapter was built with a null
        // list.
        return this.items.size();
    }

    @Override
    public void fillValues(int position, View convertView) {

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and not the word itself.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // BaseSwipeAdapter looks up this id inside each generated cell to find the part that
        // swipes.
        return R.id.cell_word_list_swipe;
    }

}

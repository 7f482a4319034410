/*
 * Adapts the controller's word lists to list rows, keeping only lists whose being field is
 * "NewAdd". The static holder points at the most recently built adapter so other screens can
 * refresh it. Positions in this filtered list are passed as indexes to
 * Settings.setCurrentListIndex and to the controller's delete and rename calls. Tapping a row
 * opens WordsActivity; the menu button opens a rename or delete popup, and mClickingIndex carries
 * the chosen row into those callbacks. Refreshes go through SearchActivity.instance, which must
 * already be set.
 */
package org.zalronia.fangewords.Study;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Setting.Settings;
import org.zalronia.fangewords.Tools.Alert;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.SupportTools;

public class ListCellAdapter extends BaseAdapter {

    /**
     * Each constructor call overwrites this field, so static callers always act on the newest
     * adapter.
     */
    public static ListCellAdapter holder;

    public Context context;
    public List<StudyDataController.Model.WordList> lists;
    public Handler handler = new Handler();
    /**
     * Set by showPopMenu and read later by the menu and dialog callbacks.
     */
    private Integer mClickingIndex;

    public ListCellAdapter(Context cont) {
        super();
        // Assigned before the refetch because the methods below go through holder rather than
        // this.
        ListCellAdapter.holder = this;
        context = cont;
        holder.refetchAllDataThenDisplayByRule();
    }

    public void refetchAllDataThenDisplayByRule()     {
        StudyDataController.shared().refetchAllStudyData();
        holder.displayByRule();
    }

    /**
     * If the filter leaves nothing, the controller is asked to insert a list and refresh, and this
     * adapter is not notified in that case. Otherwise the rows are redrawn.
     */
    public void displayByRule() {
        lists = StudyDataController.shared().allWordLists.stream()
                .filter(list -> list.being.equals("NewAdd"))
                .collect(Collectors.toList());
        if (lists.size() <= 0)
        {
            StudyDataController.shared().tryInsertListWhileEmptyThenRefresh();
        }
        else
        {
            holder.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    /**
     * Always returns null for the item and 0 for the id; getView reads lists directly instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        View convertView = view;

        // Recycled row views are reused, so both click listeners are set again on every bind to
        // capture the current position.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.cell_list,parent,false);
        }

        TextView title = convertView.findViewById(R.id.cell_list_title_label);
        title.setText(lists.get(position).list_name);

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Settings.setCurrentListIndex(position);
                SearchActivity.instance.foldListsWrapper();
                // WordsActivity opens 250 ms after the lists wrapper is folded, not right away.
                handler.postDelayed(new Runnable(){
                    public void run() {
                        showWordsActivityByIndex(SearchActivity.QuickMode.normal);
                    }
                }, 250);
            }
        });

        convertView.findViewById(R.id.cell_list_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu(v, position);
            }
        });

        return convertView;
    }

    public void showPopMenu(View v, Integer index)
    {
        mClickingIndex = index;

        PopupMenu popMenu = new PopupMenu(context,v);

        popMenu.getMenu().add(Menu.NONE,1,1,"\u4fee\u6539\u5355\u8bcd\u672c\u540d\u79f0");
        popMenu.getMenu().add(Menu.NONE,2,2,"\u5220\u9664");

        popMenu.show();
        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int menuItemId = item.getItemId();

                if(menuItemId == 1)
                {
                    showDialog_Modify_List_Name();
                }
                if (menuItemId == 2)
                {
                    SupportTools.shared().showToastBy("\u5df2\u5220\u9664" + lists.get(mClickingIndex).list_name);
                    // The name for the toast is read before deletion; deleteListBy receives the
                    // position in the filtered list.
                    StudyDataController.shared().deleteListBy(mClickingIndex);
                    displayByRule();
                }
                return true;
            }
        });
    }

    public void showDialog_Modify_List_Name()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u4fee\u6539\u5355\u8bcd\u672c\u540d\u79f0");
        builder.setMessage("\u8bf7\u4e0d\u8981\u4e0e\u5df2\u7ecf\u5b58\u5728\u7684\u5355\u8bcd\u672c\u91cd\u540d\u54e6");

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_single_input, null, false);
        final EditText input = dialogView.findViewById(R.id.dialog_single_input);
        builder.setView(dialogView);
        input.setText(lists.get(mClickingIndex).list_name);
        input.requestFocus();

        builder.setPositiveButton("\u5b8c\u6210", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = input.getText().toString();
                // Blank input only shows a toast. Names made of whitespace alone pass the check,
                // and duplicate names are not checked.
                if ((newName == null) || newName.equals(""))
                {
                    SupportTools.shared().showToastBy("\u5355\u8bcd\u672c\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\u54e6");
                    return;
                }
                StudyDataController.shared().modifyListNameBy(mClickingIndex, newName);
                displayByRule();
                SupportTools.shared().showToastBy("\u5355\u8bcd\u672c\u4fee\u6539\u6210\u529f");
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void showWordsActivityByIndex(SearchActivity.QuickMode modeId)
    {
        if (holder.lists.size() > 0)
        {
            // The mode is stored on SearchActivity.instance rather than in the intent.
            SearchActivity.instance.mQuickMode = modeId;
            Intent intent = new Intent(context, WordsActivity.class);
            context.startActivity(intent);
        }
        else
        {
            Alert.showWarningAlertBy(SearchActivity.instance, "\u60a8\u8fd8\u6ca1\u6709\u521b\u5efa\u5355\u8bcd\u672c\u54e6", null, "\u597d\u7684");
        }
    }

    @Override
    public void notifyDataSetChanged() {
        SearchActivity.instance.resetExpandButton();
        super.notifyDataSetChanged();
    }
}

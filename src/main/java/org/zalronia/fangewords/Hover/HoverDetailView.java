/*
 * Card shown in the floating window for one lookup: it shows the index string and the meaning, or
 * 无结果 when the meaning is null. Tapping the card asks HoverWindowManager to animate it away and
 * opens SearchDetailHoverActivity with the same two strings. HoverWindowManager sets and clears
 * isShowing, which gates dismissal.
 */
package org.zalronia.fangewords.Hover;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.zalronia.fangewords.Detail.SearchDetailHoverActivity;
import org.zalronia.fangewords.R;
import org.zalronia.fangewords.Search.SearchActivity;

/* 在这个类里面记录搜索到的信息，并且完成显示工作 */
public class HoverDetailView extends FrameLayout {
    public SearchActivity mContext = null;
    private String mIndexString = null;
    private String mKeyString = null;
    /**
     * animateDismissHoverWindow ignores a view for which this is false.
     */
    public boolean isShowing = false;
    public HoverDetailView(SearchActivity context, String IndexString,String KeyString){
        super(context);
        mContext = context;
        mIndexString = IndexString;
        mKeyString = KeyString;
        initView();
    }
    private void initView() {
        // Inflated with no parent and then added as this frame's only child, so the root's layout
        // parameters from the XML are not applied.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.hover_detail_view
                ,null);
        TextView mIndexLabel = mView.findViewById(R.id.hover_detail_view_index_label);
        mIndexLabel.setText(mIndexString);
        TextView mMeanLabel = mView.findViewById(R.id.hover_detail_view_mean_label);
        if (mKeyString == null){
            mMeanLabel.setText("无结果");
        }else{
            mMeanLabel.setText(mKeyString);
        }
        mView.findViewById(R.id.hover_detail_view_card).setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Dismissal starts before the activity opens; mContext is the
                        // SearchActivity passed to the constructor.
                        HoverWindowManager.shared().animateDismissHoverWindow(HoverDetailView.this);
                        SearchDetailHoverActivity.showUP(mContext,mIndexString,mKeyString);
                    }
                });
        addView(mView);
    }

}

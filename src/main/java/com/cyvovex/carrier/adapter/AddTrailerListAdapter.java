/*
 * Feeds a list widget with trailer rows, each a map whose "No" and "Name" values fill two text
 * views of the list_trailer_info layout. setData swaps the backing list and refreshes the widget.
 * getView reuses recycled rows through a holder kept in the view tag, so each row looks its views
 * up only once.
 */
package com.cyvovex.carrier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.common.adapter.BasicAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddTrailerListAdapter extends BasicAdapter {

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so changes made outside show up on the next
     * refresh.
     */
    private List<Map<String, Object>> mData;

    public AddTrailerListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public AddTrailerListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public void setData(Object data) {
        this.mData = (List<Map<String, Object>>) data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListViewHolder viewHolder = null;
        // A null view means no recycled row is available, so one is inflated and its holder is
        // stored as the tag for later reuse.
        if (view == null) {
            viewHolder = new ListViewHolder();
            view = View.inflate(mContext, R.layout.list_trailer_info, null);
            viewHolder.tvNo = (TextView) view.findViewById(R.id.tvNo);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }

        // Each map must hold non-null "No" and "Name" values; a missing key makes toString throw
        // while the row is bound.
        viewHolder.tvNo.setText(mData.get(position).get("No").toString());
        viewHolder.tvName.setText(mData.get(position).get("Name").toString());

        return view;
    }

    private class ListViewHolder {
        private TextView tvNo;
        private TextView tvName;
    }
}

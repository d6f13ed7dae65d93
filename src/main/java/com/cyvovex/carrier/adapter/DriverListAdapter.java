/*
 * Lists drivers in the list_driver layout, one text view per row filled from each map's "name"
 * value. setData swaps the list and refreshes the widget, and recycled rows get their holder back
 * from the view tag.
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

public class DriverListAdapter extends BasicAdapter {

    private Context mContext;
    /**
     * Shared by reference with the caller; no copy is made.
     */
    private List<Map<String, Object>> mData;

    public DriverListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public DriverListAdapter(Context context, List<Map<String, Object>> data) {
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
        // The id is the position, not a stable key.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListViewHolder viewHolder = null;
        // A null view means nothing to recycle, so the layout is inflated once and its text view
        // cached in the holder.
        if (view == null) {
            viewHolder = new ListViewHolder();
            view = View.inflate(mContext, R.layout.list_driver, null);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }

        // The key is lowercase "name", and its value must be non-null or toString throws.
        viewHolder.tvUserName.setText(mData.get(position).get("name").toString());

        return view;
    }

    private class ListViewHolder {
        private TextView tvUserName;
    }
}

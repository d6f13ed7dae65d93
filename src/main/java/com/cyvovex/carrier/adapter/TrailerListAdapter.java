/*
 * Binds a list of string-keyed maps to rows of the list_trailer layout, showing each map's
 * "carLicenseNumber" in the view tvUserName. setData swaps the list and triggers a redraw, and the
 * ListView then pulls the count, the items and the views. Rows are inflated once and reused
 * through a holder kept in the view tag.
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

/**
 * ListView适配器
 */
public class TrailerListAdapter extends BasicAdapter {
    /**
     * Held by reference, so the caller's list and this adapter share one object.
     */
    private List<Map<String, Object>> mData = null;//数据源
    private Context mContext = null;//上下文

    public TrailerListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public TrailerListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * 更新数据源
     */
    public void setData(Object data) {
        // The cast checks only that data is a List, so elements that are not maps fail in getView.
        mData = (List<Map<String, Object>>) data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        // Without a recycled row, a new one is inflated and its view is looked up once; otherwise
        // the holder comes back from the tag.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = View.inflate(mContext, R.layout.list_trailer, null);
            holder.tvUserName = convertView.findViewById(R.id.tvUserName);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // "carLicenseNumber" must map to a non-null value, because toString is called on it.
        holder.tvUserName.setText(mData.get(position).get("carLicenseNumber").toString());

        return convertView;
    }

    private class ListViewHolder {
        private TextView tvUserName;
    }
}

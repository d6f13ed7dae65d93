/*
 * Lists bond history entries in the list_cash_his layout. Each map's "description",
 * "operationTime" and "amount" fill the name, time and number views. setData swaps the list and
 * refreshes the widget, and rows are recycled through a holder kept in the view tag.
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

public class BondHisListAdapter extends BasicAdapter {

    private Context mContext;
    /**
     * Holds the caller's list by reference; changes made elsewhere appear once the widget is
     * refreshed.
     */
    private List<Map<String, Object>> mData;

    public BondHisListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public BondHisListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public void setData(Object data) {
        // The cast is unchecked, so a value that is not a list of maps fails only when getCount or
        // getView first touches it.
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
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListViewHolder viewHolder = null;
        // Only a fresh row is inflated; recycled rows get their holder back from the tag.
        if (view == null) {
            viewHolder = new ListViewHolder();
            view = View.inflate(mContext, R.layout.list_cash_his, null);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            viewHolder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }
        // All three keys must be present and non-null, or toString throws; entries here differ
        // from cash history by reading "operationTime" rather than "payTime".
        viewHolder.tvName.setText(mData.get(position).get("description").toString());
        viewHolder.tvTime.setText(mData.get(position).get("operationTime").toString());
        viewHolder.tvNumber.setText(mData.get(position).get("amount").toString());
        return view;
    }

    private class ListViewHolder {
        private TextView tvName;
        private TextView tvTime;
        private TextView tvNumber;
    }
}

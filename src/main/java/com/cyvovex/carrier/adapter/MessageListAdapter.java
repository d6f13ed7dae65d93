/*
 * Binds a list of string-keyed maps to rows of the list_message layout, one map per row, showing
 * its "title" and "time" values. The ListView reads the list through the count, item and view
 * callbacks, and setData swaps the list and asks the view to redraw. Each row is inflated once and
 * its text views are cached in a holder kept in the view's tag.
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
public class MessageListAdapter extends BasicAdapter {
    private List<Map<String, Object>> mData = null;//数据源
    private Context mContext = null;//上下文

    public MessageListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public MessageListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * 更新数据源
     */
    public void setData(Object data) {
        // The cast checks only that data is a List, so elements that are not maps fail later in
        // getView; the list is kept by reference, not copied.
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
        // The position doubles as the id, so ids move when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        // Without a recycled row, a new one is inflated and its views are looked up once; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = View.inflate(mContext, R.layout.list_message, null);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        // Both keys must map to non-null values, since toString is called on each.
        holder.tvName.setText(mData.get(position).get("title").toString());
        holder.tvTime.setText(mData.get(position).get("time").toString());
        return convertView;
    }

    private class ListViewHolder {
        private TextView tvName;
        private TextView tvTime;
    }
}

/*
 * Renders a list of string-keyed maps as rows of the list_order_carrier layout, one vehicle record
 * per row. Each row shows the licence number, vehicle type name, driver and supercargo names as
 * text, plus the load and dead weights divided by 1000. setData swaps the backing list and
 * triggers a redraw, and the ListView then pulls the count, the items and the row views. Rows are
 * inflated once and their views cached in a holder kept in the view tag, so every bind must
 * rewrite each field it shows.
 */
package com.cyvovex.carrier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.common.adapter.BasicAdapter;
import com.cyvovex.common.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ListView适配器
 */
public class OrderCarrierListAdapter extends BasicAdapter {
    /**
     * Held by reference, so changes the caller makes to the same list appear after the next
     * redraw.
     */
    private List<Map<String, Object>> mData = null;//数据源
    private Context mContext = null;//上下文

    public OrderCarrierListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public OrderCarrierListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * 更新数据源
     */
    public void setData(Object data) {
        // The cast checks only that data is a List, so elements that are not maps fail later in
        // getView; a null argument makes getCount throw.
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
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every key read below must map to a non-null value, because toString is called on it.
        // Weights are parsed with ValueUtils.stringToDouble and divided by 1000 before the unit is
        // appended, so "4500" shows as 4.5 and "30000" as 30.0.
        ListViewHolder holder = null;
        // Without a recycled row, a new one is inflated and its views are looked up once;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = View.inflate(mContext, R.layout.list_order_carrier, null);
            holder.tvCarID = convertView.findViewById(R.id.tvCarID);
            holder.tvCarType = convertView.findViewById(R.id.tvCarType);
            holder.tvActureWeight = convertView.findViewById(R.id.tvActureWeight);
            holder.tvDriver = convertView.findViewById(R.id.tvDriver);
            holder.tvWather = convertView.findViewById(R.id.tvWather);
            holder.tvWeight = convertView.findViewById(R.id.tvWeight);
            holder.tvOperate = convertView.findViewById(R.id.tvOperate);

            // llYanhuo and tvStatus are cached, but nothing in getView writes to them, so they
            // keep whatever state the layout or an earlier row gave them.
            holder.llYanhuo = convertView.findViewById(R.id.llYanhuo);

            holder.tvStatus = convertView.findViewById(R.id.tvStatus);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        //车牌号
        holder.tvCarID.setText(mData.get(position).get("carLicenseNumber").toString());
        //车类型
        holder.tvCarType.setText(mData.get(position).get("vehicleTypename").toString());
        //实际载重
        holder.tvActureWeight.setText(ValueUtils.stringToDouble(mData.get(position).get("loadWeight").toString()) / 1000 + "吨");
        //司机
        holder.tvDriver.setText(mData.get(position).get("driverName").toString());
        //押货员
        holder.tvWather.setText(mData.get(position).get("supercargoName").toString());
        //额定载重
        holder.tvWeight.setText(ValueUtils.stringToDouble(mData.get(position).get("deadWeight").toString()) / 1000 + "吨");
        //操作
        holder.tvOperate.setText("验货");
        //状态
        int status = ValueUtils.stringToInteger(mData.get(position).get("status").toString());

        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById.
     */
    private class ListViewHolder {
        private TextView tvCarID;
        private TextView tvCarType;
        private TextView tvActureWeight;
        private TextView tvDriver;
        private TextView tvWather;
        private TextView tvWeight;
        private TextView tvOperate;

        private LinearLayout llYanhuo;

        private TextView tvStatus;
    }
}

/*
 * Renders a list of string-keyed maps as order rows of the list_order layout: load and unload city
 * and area, cargo, weight, load and unload times, and carriage price. An "index" entry in each map
 * selects which action blocks the row shows. setData swaps the list and triggers a redraw, and the
 * ListView pulls the count, the items and the views. Rows are inflated once and reused through a
 * holder kept in the view tag, so every bind must set each field and each visibility it relies on.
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
public class OrderListAdapter extends BasicAdapter {
    /**
     * Held by reference; the caller's list and this adapter share the same object.
     */
    private List<Map<String, Object>> mData = null;//数据源
    private Context mContext = null;//上下文

    public OrderListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public OrderListAdapter(Context context, List<Map<String, Object>> data) {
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
        ListViewHolder holder = null;
        // Without a recycled row, a new one is inflated and all of its views are looked up once;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = View.inflate(mContext, R.layout.list_order, null);
            holder.tvLoadCity = convertView.findViewById(R.id.tvLoadCity);
            holder.tvLoadArea = convertView.findViewById(R.id.tvLoadArea);
            holder.tvUnloadCity = convertView.findViewById(R.id.tvUnloadCity);
            holder.tvUnloadArea = convertView.findViewById(R.id.tvUnloadArea);
            holder.tvCargoName = convertView.findViewById(R.id.tvCargoName);
            holder.tvWeight = convertView.findViewById(R.id.tvWeight);
            holder.tvLoadTime = convertView.findViewById(R.id.tvLoadTime);
            holder.tvUnloadTime = convertView.findViewById(R.id.tvUnloadTime);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);

            // These four layouts are the row's action blocks, whose visibility the switch below
            // sets from the row's index.
            holder.llYanhuo = convertView.findViewById(R.id.llYanhuo);
            holder.llDetail = convertView.findViewById(R.id.llDetail);
            holder.llZhuangHuo = convertView.findViewById(R.id.llZhuangHuo);
            holder.llReComplete = convertView.findViewById(R.id.llReComplete);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        //填写信息
        holder.tvLoadCity.setText(mData.get(position).get("loadCity").toString());
        // Each key read here must map to a non-null value, because toString is called on it.
        holder.tvLoadArea.setText(mData.get(position).get("loadArea").toString());
        holder.tvUnloadCity.setText(mData.get(position).get("unloadCity").toString());
        holder.tvUnloadArea.setText(mData.get(position).get("unloadArea").toString());
        holder.tvCargoName.setText(mData.get(position).get("cargo").toString());
        // The weight is parsed by ValueUtils.stringToDouble, divided by 1000 and wrapped in
        // parentheses with the unit, so "12000" becomes "(12.0" plus the unit and ")".
        holder.tvWeight.setText("(" + ValueUtils.stringToDouble(mData.get(position).get("weight").toString()) / 1000 + "吨)");
        holder.tvLoadTime.setText(mData.get(position).get("loadTime").toString());
        holder.tvUnloadTime.setText(mData.get(position).get("unloadTime").toString());
        // The price is shown exactly as stored, with no scaling.
        holder.tvPrice.setText(mData.get(position).get("carriagePrice").toString());
        //按页签序号设置操作按钮
        int thisIndex = ValueUtils.stringToInteger(mData.get(position).get("index").toString());

        // For index 0, 1 or 2, llDetail is shown and the other three blocks are hidden. Any other
        // value sets no visibility, so a recycled row keeps whatever its previous binding left.
        switch (thisIndex) {
            case 0:
                holder.llDetail.setVisibility(View.VISIBLE);
                holder.llZhuangHuo.setVisibility(View.GONE);
                holder.llYanhuo.setVisibility(View.GONE);
                holder.llReComplete.setVisibility(View.GONE);
                break;
            case 1:
                holder.llDetail.setVisibility(View.VISIBLE);
                holder.llZhuangHuo.setVisibility(View.GONE);
                holder.llYanhuo.setVisibility(View.GONE);
                holder.llReComplete.setVisibility(View.GONE);
                break;
            case 2:
                holder.llDetail.setVisibility(View.VISIBLE);
                holder.llZhuangHuo.setVisibility(View.GONE);
                holder.llYanhuo.setVisibility(View.GONE);
                holder.llReComplete.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById.
     */
    private class ListViewHolder {
        private TextView tvLoadCity;
        private TextView tvLoadArea;
        private TextView tvUnloadCity;
        private TextView tvUnloadArea;
        private TextView tvCargoName;
        private TextView tvWeight;
        private TextView tvLoadTime;
        private TextView tvUnloadTime;
        private TextView tvPrice;

        private LinearLayout llYanhuo;
        private LinearLayout llDetail;
        private LinearLayout llZhuangHuo;
        private LinearLayout llReComplete;
    }
}

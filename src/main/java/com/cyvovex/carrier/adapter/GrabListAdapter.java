/*
 * Shows orders open for grabbing in the list_grab layout, binding route, cargo, weight, times and
 * price from each order map. Rows are recycled through a holder kept in the view tag. Tapping a
 * row's detail area starts VieOrderActivity for a result from the hosting IndexActivity, with the
 * row's map as the "map" extra. The context must therefore be that activity.
 */
package com.cyvovex.carrier.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.activity.IndexActivity;
import com.cyvovex.carrier.activity.order.VieOrderActivity;
import com.cyvovex.common.adapter.BasicAdapter;
import com.cyvovex.common.util.DialogUtil;
import com.cyvovex.common.util.ValueUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GrabListAdapter extends BasicAdapter {

    private Context mContext;
    /**
     * Shared by reference with the caller when passed to the constructor or setData; no copy is
     * made.
     */
    private List<Map<String, Object>> mData;
    private String orderId;
    private Dialog mLoadingDialog;

    public GrabListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public GrabListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public void setData(Object data) {
        // The cast is unchecked, so elements that are not maps fail only later, in getView.
        this.mData = (List<Map<String, Object>>) data;
         mLoadingDialog = new DialogUtil(mContext).loading();
        // Makes the widget re-query getCount and getView so the new orders are drawn.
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
        // The id is the position, so it does not follow an order when the list changes.
        return i;
    }

    /**
     * position is final so the detail listener below can capture it.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ListViewHolder holder;
        // A null view means no recycled row exists, so the layout is inflated and every view
        // looked up once into the holder.
        if (view == null) {
            holder = new ListViewHolder();
            view = View.inflate(mContext, R.layout.list_grab, null);

            holder.tvLoadCity = (TextView) view.findViewById(R.id.tvLoadCity);
            holder.tvLoadArea = (TextView) view.findViewById(R.id.tvLoadArea);
            holder.tvUnloadCity = (TextView) view.findViewById(R.id.tvUnloadCity);
            holder.tvUnloadArea = (TextView) view.findViewById(R.id.tvUnloadArea);
            holder.tvCargoName = (TextView) view.findViewById(R.id.tvCargoName);
            holder.tvWeight = (TextView) view.findViewById(R.id.tvWeight);
            holder.tvLoadTime = (TextView) view.findViewById(R.id.tvLoadTime);
            holder.tvUnloadTime = (TextView) view.findViewById(R.id.tvUnloadTime);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.llYanhuo = (LinearLayout) view.findViewById(R.id.llYanhuo);
            holder.llDetail = (LinearLayout) view.findViewById(R.id.llDetail);
            holder.llPay = (LinearLayout) view.findViewById(R.id.llPay);

            view.setTag(holder);
        } else {
            holder = (ListViewHolder) view.getTag();
        }

        // Each key read here needs a non-null value, or toString throws while the row is bound.
        holder.tvLoadCity.setText(mData.get(position).get("loadCity").toString());
        holder.tvLoadArea.setText(mData.get(position).get("loadArea").toString());
        holder.tvUnloadCity.setText(mData.get(position).get("unloadCity").toString());
        holder.tvUnloadArea.setText(mData.get(position).get("unloadArea").toString());
        holder.tvCargoName.setText(mData.get(position).get("cargo").toString());
        // The weight string goes through ValueUtils.stringToDouble and is divided by 1000; if that
        // yields 1500.0, the label reads "(1.5吨)".
        holder.tvWeight.setText("("+ValueUtils.stringToDouble(mData.get(position).get("weight").toString())/1000+"吨)");
        holder.tvLoadTime.setText(mData.get(position).get("loadTime").toString());
        holder.tvUnloadTime.setText(mData.get(position).get("unloadTime").toString());
        holder.tvPrice.setText(mData.get(position).get("carriagePrice").toString());

        // The listener is set again on every bind, so a recycled row opens the order now at its
        // position.
        holder.llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext is cast to IndexActivity, so a different context throws on click; the
                // result comes back with request code 0.
                Intent intent = new Intent(mContext, VieOrderActivity.class);
                // The row map must be a Serializable implementation such as HashMap, or this cast
                // throws at click time.
                intent.putExtra("map", (Serializable) mData.get(position));
                ((IndexActivity)mContext).startActivityForResult(intent, 0);
            }
        });

        return view;
    }

    /**
     * Caches the looked-up views of one row so rebinding skips findViewById.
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
        private LinearLayout llPay;
    }
}

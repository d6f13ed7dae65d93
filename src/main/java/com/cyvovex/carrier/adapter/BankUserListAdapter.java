/*
 * Lists a user's bank cards in the list_bank_user layout, showing the bank name in full and the
 * account number masked to its last four characters. setData swaps the list of maps and refreshes
 * the widget, and rows are recycled through a holder kept in the view tag.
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

public class BankUserListAdapter extends BasicAdapter {

    private Context mContext;
    private List<Map<String, Object>> mData;

    public BankUserListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public BankUserListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public void setData(Object data) {
        // Keeps the given list by reference and makes the widget rebind every visible row.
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
        // The id is only the position, so it does not follow an item when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListViewHolder viewHolder = null;
        // Inflation and view lookup happen only for a fresh row; recycled rows get their holder
        // back from the tag.
        if (view == null) {
            viewHolder = new ListViewHolder();
            view = View.inflate(mContext, R.layout.list_bank_user, null);
            viewHolder.tvBankName = (TextView) view.findViewById(R.id.tvBankName);
            viewHolder.tvBankNo = (TextView) view.findViewById(R.id.tvBankNo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }
        viewHolder.tvBankName.setText(mData.get(position).get("bankName").toString());
        // "bankAccountNumber" must be non-null and at least four characters long, or substring
        // throws; "1234567890123456" is shown as "**** **** **** **** 3456".
        String bankNo = mData.get(position).get("bankAccountNumber").toString();
        String bankNoEnd =bankNo.substring(bankNo.length()-4);
        bankNo = "**** **** **** **** "+bankNoEnd;
        viewHolder.tvBankNo.setText(bankNo);
        return view;
    }

    private class ListViewHolder {
        private TextView tvBankName;
        private TextView tvBankNo;
    }
}

/*
 * Lists company bank accounts in the list_bank_company layout. Bank name and address appear in
 * full, while the account number and the "bankNode" value are masked down to their last four
 * characters. Data arrives as a list of maps, replaced through setData, and rows are recycled
 * through a holder stored in the view tag.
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

public class BankCompanyListAdapter extends BasicAdapter {

    private Context mContext;
    private List<Map<String, Object>> mData;

    public BankCompanyListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    public BankCompanyListAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public void setData(Object data) {
        // Replacing the list and calling notifyDataSetChanged makes the widget query getCount and
        // getView again for the new data.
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
        // The id is only the position, not a stable key.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ListViewHolder();
            view = View.inflate(mContext, R.layout.list_bank_company, null);
            viewHolder.tvBankName = (TextView) view.findViewById(R.id.tvBankName);
            viewHolder.tvBankNo = (TextView) view.findViewById(R.id.tvBankNo);
            viewHolder.tvBankDetail = (TextView) view.findViewById(R.id.tvBankDetail);
            viewHolder.tvBankNo2 = (TextView) view.findViewById(R.id.tvBankNo2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }
        viewHolder.tvBankName.setText(mData.get(position).get("bankName").toString());
        // The account number must have at least four characters, otherwise substring throws;
        // "1234567890123456" becomes "**** **** **** **** 3456".
        String bankNo = mData.get(position).get("bankAccountNumber").toString();
        String bankNoEnd = bankNo.substring(bankNo.length()-4);
        bankNo = "**** **** **** **** "+bankNoEnd;
        viewHolder.tvBankNo.setText(bankNo);
        viewHolder.tvBankDetail.setText(mData.get(position).get("bankAddress").toString());
        // The same variable is reused for the second value, which gets a shorter two-group prefix:
        // a value ending in "7788" shows as "**** **** 7788".
        bankNo = mData.get(position).get("bankNode").toString();
        bankNoEnd = bankNo.substring(bankNo.length()-4);
        bankNo = "**** **** "+bankNoEnd;
        viewHolder.tvBankNo2.setText(bankNo);
        return view;
    }

    private class ListViewHolder {
        private TextView tvBankName;
        private TextView tvBankNo;
        private TextView tvBankDetail;
        private TextView tvBankNo2;;
    }
}

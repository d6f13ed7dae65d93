/*
 * Feeds a three-tab pager whose pages are OrderListFragment instances built from the tab position,
 * with a fixed title for positions 0 to 2.
 */
package com.cyvovex.carrier.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvovex.carrier.fragment.OrderListFragment;

/**
 * 订单列表,滑动适配器
 */
public class OrderListPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;

    public OrderListPagerAdapter(Context mContext, FragmentManager fm) {
        super(fm);
        this.mContext = mContext;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is already held for the position,
        // so each tab is built once from its position.
        return OrderListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "待处理";
            case 1:
                return "进行中";
            case 2:
                return "已完成";
        }
        // Positions outside 0 to 2 fall through to this catch-all title; with a count of 3 the
        // pager does not request them.
        return "全部";
    }
}

/*
 * Feeds a two-tab pager whose pages are MoneyHisListFragment instances built from the tab
 * position, with a fixed title for each tab.
 */
package com.cyvovex.carrier.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvovex.carrier.fragment.MoneyHisListFragment;

/**
 * 资金明细页面,滑动适配器
 */
public class MoneyHisListPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;

    public MoneyHisListPagerAdapter(Context mContext, FragmentManager fm) {
        super(fm);
        this.mContext = mContext;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager does not already hold a fragment
        // for the position, so each page is built from its position alone.
        return MoneyHisListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "流水明细";
            case 1:
                return "充值明细";
        }
        // Only positions 0 and 1 have titles; any other position gets an empty string.
        return "";
    }
}

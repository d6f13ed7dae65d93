package com.cyvovex.carrier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.OrderListPagerAdapter;
import com.cyvovex.carrier.fragment.AppointFragment;
import com.cyvovex.carrier.fragment.GrabFragment;
import com.cyvovex.common.activity.BaseFragmentActivity;
import com.cyvovex.common.fragment.BaseFragment;

/**
 * 首页: the main screen after login. The bottom bar switches between the orders to grab
 * (GrabFragment), the orders assigned to this carrier (AppointFragment) and the carrier's own
 * orders (待处理, 进行中, 已完成 in a ViewPager). The int extra "pushType" from a tapped push
 * opens 1 the grab page and 2 the assigned page.
 */
public class IndexActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int PAGE_GRAB = 0;
    private static final int PAGE_APPOINT = 1;
    private static final int PAGE_ORDER = 2;

    private LinearLayout llGrab, llAppoint, llOrder;
    private TextView tvGrab, tvAppoint, tvOrder;
    private FrameLayout childContainer;
    private LinearLayout llOrderPage;
    private ViewPager viewPager;
    private TabLayout tabs;

    private GrabFragment mGrabFragment;
    private AppointFragment mAppointFragment;
    private int currentPage = PAGE_GRAB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_index);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        llGrab = (LinearLayout) findViewById(R.id.llGrab);
        llAppoint = (LinearLayout) findViewById(R.id.llAppoint);
        llOrder = (LinearLayout) findViewById(R.id.llOrder);
        tvGrab = (TextView) findViewById(R.id.tvGrab);
        tvAppoint = (TextView) findViewById(R.id.tvAppoint);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        childContainer = (FrameLayout) findViewById(R.id.childContainer);
        llOrderPage = (LinearLayout) findViewById(R.id.llOrderPage);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new OrderListPagerAdapter(this, getSupportFragmentManager()));
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void initClick() {
        llGrab.setOnClickListener(this);
        llAppoint.setOnClickListener(this);
        llOrder.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;

        mGrabFragment = (GrabFragment) getSupportFragmentManager().findFragmentByTag(GrabFragment.class.getName());
        mAppointFragment = (AppointFragment) getSupportFragmentManager().findFragmentByTag(AppointFragment.class.getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mGrabFragment == null) {
            mGrabFragment = new GrabFragment();
            transaction.add(R.id.childContainer, mGrabFragment, GrabFragment.class.getName());
        }
        if (mAppointFragment == null) {
            mAppointFragment = new AppointFragment();
            transaction.add(R.id.childContainer, mAppointFragment, AppointFragment.class.getName());
        }
        transaction.commitNow();

        showPage(pageOf(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(pageOf(intent));
    }

    /**
     * pushType 2 (指派订单) opens the assigned page; 1 (新订单) and no push open the grab page.
     */
    private int pageOf(Intent intent) {
        if (intent != null && intent.getIntExtra("pushType", 0) == 2) {
            return PAGE_APPOINT;
        }
        return PAGE_GRAB;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llGrab:
                showPage(PAGE_GRAB);
                break;
            case R.id.llAppoint:
                showPage(PAGE_APPOINT);
                break;
            case R.id.llOrder:
                showPage(PAGE_ORDER);
                break;
        }
    }

    /**
     * Shows one of the three pages and marks its item in the bottom bar.
     */
    private void showPage(int page) {
        currentPage = page;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (page == PAGE_GRAB) {
            transaction.show(mGrabFragment).hide(mAppointFragment);
        } else if (page == PAGE_APPOINT) {
            transaction.show(mAppointFragment).hide(mGrabFragment);
        } else {
            transaction.hide(mGrabFragment).hide(mAppointFragment);
        }
        transaction.commitNow();

        childContainer.setVisibility(page == PAGE_ORDER ? View.GONE : View.VISIBLE);
        llOrderPage.setVisibility(page == PAGE_ORDER ? View.VISIBLE : View.GONE);

        tvGrab.setTextColor(page == PAGE_GRAB ? Color.parseColor("#0fa29a") : Color.parseColor("#666666"));
        tvAppoint.setTextColor(page == PAGE_APPOINT ? Color.parseColor("#0fa29a") : Color.parseColor("#666666"));
        tvOrder.setTextColor(page == PAGE_ORDER ? Color.parseColor("#0fa29a") : Color.parseColor("#666666"));
    }

    /**
     * GrabListAdapter and AppointListAdapter start VieOrder (0), AcceptOrder (0) and RefuseOrder
     * (1) on this activity, so their results arrive here. Both lists' reload code sits in their
     * fragments, and request 0 is shared by grab and accept, so the result goes to the fragment
     * of the page that started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = null;
        if (currentPage == PAGE_GRAB) {
            fragment = mGrabFragment;
        } else if (currentPage == PAGE_APPOINT) {
            fragment = mAppointFragment;
        }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Places a single fragment in a container under a title bar and switches fragments through a
 * tag-keyed map. initData registers the fragment under its class name, reusing an instance the
 * fragment manager already holds. It then shows that fragment. showFragment pauses the current
 * entry, adds or resumes the target, and hides every other entry.
 */
package com.cyvovex.carrier.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.fragment.MineFragment;
import com.cyvovex.common.activity.BaseFragmentActivity;
import com.cyvovex.common.fragment.BaseFragment;
import com.cyvovex.common.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts MineFragment below a title bar. The init methods run from super.onCreate, after
 * setContentView.
 */
public class MineActivitty extends BaseFragmentActivity implements View.OnClickListener {
    private Context mContext;
    private Dialog mLoadingDialog;

    private LinearLayout llTitleLeft;
    private FrameLayout childContainer;
    /**
     * Fragments keyed by tag; showFragment uses these keys both as map keys and as
     * fragment-manager tags.
     */
    private Map<String, BaseFragment> mFragments;
    /**
     * Tag of the visible fragment; it must always be a key in mFragments because showFragment
     * looks it up first.
     */
    private String currentTag;

    private TextView tvTitleLeft, tvTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initTitle() {
        llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        tvTitleName = (TextView) findViewById(R.id.tvTitleName);

        tvTitleLeft.setText("返回");
        tvTitleName.setText("我的");
    }

    @Override
    public void initLayout() {
        childContainer = findViewById(R.id.childContainer);
    }

    @Override
    public void initClick() {
        llTitleLeft.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;

        mLoadingDialog = new DialogUtil(mContext).loading();

        mFragments = new HashMap<String, BaseFragment>();
        // After recreation the manager may still hold the fragment under its tag, so reusing it
        // avoids adding a second copy.
        BaseFragment mineFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(MineFragment.class.getName());
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        mFragments.put(MineFragment.class.getName(), mineFragment);

        // currentTag is set before the first showFragment because that method pauses
        // mFragments.get(currentTag) first; here it pauses and then shows the same fragment.
        currentTag = MineFragment.class.getName();

        showFragment(currentTag, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
        }
    }

    /**
     * Makes the fragment under tag the visible one and passes data to it. The tag must be a key in
     * mFragments, otherwise the lookup returns null and the call fails.
     */
    public void showFragment(String tag, Object data) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        mFragments.get(currentTag).onPause();
        currentTag = tag;

        BaseFragment fragment = mFragments.get(currentTag);
        fragment.setData(data);

        // An already added fragment gets onResume called directly; a new one is added under its
        // tag so later findFragmentByTag calls can find it.
        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            transaction.add(R.id.childContainer, fragment, currentTag);
        }
        // These animations apply to the hide and show operations queued after this call.
        transaction.setCustomAnimations(R.anim.anim_slide_in_from_right,
                R.anim.anim_slide_out_to_left);
        // Hides every registered fragment except the current one and shows that one, so exactly
        // one entry is visible after the commit.
        for (Map.Entry<String, BaseFragment> entry : mFragments.entrySet()) {
            BaseFragment f = entry.getValue();
            if (!entry.getKey().equals(currentTag)) {
                transaction.hide(f);
            } else {
                transaction.show(f);
            }
        }
        transaction.commit();
    }
}

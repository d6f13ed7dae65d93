/*
 * Base fragment that gets its root view from a subclass's initView, keeps it in the public view
 * field, and then runs four setup hooks. An untyped data slot lets a caller hand a value to an
 * instance.
 */
package com.cyvovex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public View view;
    public Context mContext;
    private Object mDataObject = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored first, so every hook can reach it through view or getRootView.
        view = initView(inflater);
        init();
        return view;
    }

    public View getRootView() {
        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        // The hooks run in a fixed order each time onCreateView runs: title, layout, clicks, then
        // data.
        initTitle();
        initLayout();
        initClick();
        initData();
    }

    //碎片获取不到上个碎片的值时，把有用数据赋值这个mDataObject，通过getData获取
    public void setData(Object dataObject) {
        mDataObject = dataObject;
    }

    public Object getData() {
        return mDataObject;
    }

    public abstract View initView(LayoutInflater inflater);

    public void initLayout() {

    }


    public void initTitle() {
    }

    public void initClick() {
    }

    public void initData() {
    }


}

package com.cyvovex.common.adapter;

import android.widget.BaseAdapter;

/**
 * BaseAdapter基类
 */
public abstract class BasicAdapter extends BaseAdapter
{
	/**
	 * 设置数据
	 * @param entityList
	 */
	public abstract void setData(Object entityList);
}

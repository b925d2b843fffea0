/*
 * Base adapter that holds its rows in mList and keeps an Activity for subclasses. Count and item
 * come from mList, and each item's id is its position.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 List 为数据源的适配器基类: 子类只需实现 getView, 行数据取自 mList.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Activity mContext;
	protected List<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 使用传入的 List 本身作为数据源, 之后对它的修改在 notifyDataSetChanged 后显示.
	 */
	public void setList(List<T> list) {
		this.mList = list;
	}

	/**
	 * Returns the live list itself, so adding to it and then calling notifyDataSetChanged updates
	 * the rows.
	 */
	public List<T> getList() {
		return mList;
	}

	public Activity getActivity() {
		return mContext;
	}
}

/*
 * Base adapter serving rows from a list of maps; subclasses supply getView and read rows through
 * getItem.
 */
package com.elravo.androidfmk.ui.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 以List&lt;Map&gt;为数据的列表适配器，子类重写getView给出每一行
 */
public abstract class ListViewAdapter extends BaseAdapter {
	protected Context context;
	private List<Map<String, Object>> data;

	public ListViewAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		// The list is kept by reference, so changes made to it show once notifyDataSetChanged
		// runs.
		this.data = data;
	}

	/**
	 * 适配器正在显示的数据(同一个List)
	 */
	public List<Map<String, Object>> getData() {
		return data;
	}

	/**
	 * 换成新的数据并刷新列表
	 */
	public void refreshData(List<Map<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when rows shift.
		return position;
	}
}

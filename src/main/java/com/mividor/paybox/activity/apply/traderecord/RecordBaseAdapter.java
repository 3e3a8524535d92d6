/*
 * Base list adapter over an untyped item list. It supplies the count, item and id lookups and a
 * shared inflater, and leaves row building to subclasses.
 */
package com.mividor.paybox.activity.apply.traderecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 *
 * 交易记录适配器类
 */
public abstract class RecordBaseAdapter extends BaseAdapter {
	protected ListView listView;
	protected Context context;
	protected List<?> items;
	protected LayoutInflater inflater;

	public RecordBaseAdapter(Context context, List<?> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list without notifying the view, so callers must call notifyDataSetChanged for the
	 * list to refresh.
	 */
	public void setItems(List<?> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem still needs a list that is not null.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}

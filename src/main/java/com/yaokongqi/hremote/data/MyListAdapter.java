/*
 * A SimpleAdapter that picks each row's background from one selected position: the row at that
 * position gets btn_selected and every other row gets btn_down.
 */
package com.yaokongqi.hremote.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.dileiyaokong.bdsgas.R;

import java.util.List;
import java.util.Map;

/** A SimpleAdapter that highlights the selected item. */
public class MyListAdapter extends SimpleAdapter {
	/**
	 * -1 matches no row, because positions start at 0, so no row is highlighted until a position
	 * is set.
	 */
	private int selectedPosition = -1;

	public MyListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundResource(position == selectedPosition ? R.drawable.btn_selected
				: R.drawable.btn_down);
		return view;
	}
}

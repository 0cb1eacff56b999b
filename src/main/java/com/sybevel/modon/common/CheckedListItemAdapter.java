package com.sybevel.modon.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.util.Farsi;

import java.util.ArrayList;

/**
 * Rows with a check mark for a multiple-choice ListView; the ListView keeps which rows are
 * checked. Each row shows its item in the current language's font.
 */
public class CheckedListItemAdapter extends ArrayAdapter<String> {

	private final Typeface tf;

	public CheckedListItemAdapter(Context context, ArrayList<String> items) {
		super(context, android.R.layout.simple_list_item_multiple_choice, items);
		tf = Farsi.GetFarsiFont(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		AppModel.fix_language(v, getItem(position), tf);
		return v;
	}
}

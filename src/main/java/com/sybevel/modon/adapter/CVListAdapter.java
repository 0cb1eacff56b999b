package com.sybevel.modon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.employer.model.CVModelNew;
import com.sybevel.modon.model.AppModel;

import java.util.ArrayList;

/**
 * Paged CV rows over the caller's list, drawn like CVList's rows. The context must be both a
 * View.OnClickListener, which gets each row's click with the row position as the view tag, and a
 * CvListViewHandler, which is asked for the next page once the last rows are drawn.
 */
public class CVListAdapter extends ArrayAdapter<CVModelNew> {

	/**
	 * Told when the list reaches its last rows, once for each list size.
	 */
	public interface CvListViewHandler {
		void onListEndApproaching();
	}

	/**
	 * How many rows before the end the next page is asked for.
	 */
	private static final int END_THRESHOLD = 2;

	Context cx;
	ArrayList<CVModelNew> cvdata;
	CvListViewHandler handler;
	/**
	 * The list size at which the next page was last asked for, so one size asks only once and an
	 * empty page ends the paging.
	 */
	int askedAtCount = -1;

	public CVListAdapter(Context context, int resource, ArrayList<CVModelNew> objects) {
		super(context, resource, objects);
		cx = context;
		cvdata = objects;
		handler = (CvListViewHandler) context;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The language only picks the layout at inflation, and every field and the highlight below
		// are set again on each call.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(cx);
			if (AppModel.getAppModel().preferredLanguage.equals("en"))
				convertView = inflater.inflate(R.layout.cv_list_item, null);
			else
				convertView = inflater.inflate(R.layout.ar_cv_list_item, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(cvdata.get(pos).getName());
		TextView cv_title = (TextView) convertView.findViewById(R.id.cv_title);
		cv_title.setText(cvdata.get(pos).getCvTitle());
		TextView gender = (TextView) convertView.findViewById(R.id.gender);
		gender.setText(cvdata.get(pos).getGender() + ", ");
		TextView age = (TextView) convertView.findViewById(R.id.age);
		age.setText(cvdata.get(pos).getAge() + cx.getResources().getString(R.string.year_old));
		ImageView list_left_side = (ImageView) convertView.findViewById(R.id.list_left_side);
		list_left_side.setVisibility(View.INVISIBLE);
		ImageView disclosure = (ImageView) convertView.findViewById(R.id.disclosure);

		if (AppModel.getAppModel().preferredLanguage.equals("en")) {
			disclosure.setImageResource(R.drawable.modon_list_arrow);
		} else {
			disclosure.setImageResource(R.drawable.modon_list_arrow_arabic);
		}
		disclosure.setBackgroundColor(Color.WHITE);

		// highlight the last selected row
		if (pos == AppModel.getAppModel().cv_list_pos) {
			if (AppModel.getAppModel().preferredLanguage.equals("en"))
				disclosure.setImageResource(R.drawable.modon_list_hover);
			else
				disclosure.setImageResource(R.drawable.modon_list_hover_arabic);
			list_left_side.setVisibility(View.VISIBLE);
			list_left_side.setBackgroundColor(cx.getResources().getColor(R.color.modon_theme_color));
			disclosure.setBackgroundColor(cx.getResources().getColor(R.color.modon_theme_color));
		}

		// The row's click goes to the activity, which reads the position back from the tag.
		convertView.setTag(pos);
		convertView.setOnClickListener((View.OnClickListener) cx);

		if (pos >= getCount() - END_THRESHOLD && askedAtCount != getCount()) {
			askedAtCount = getCount();
			handler.onListEndApproaching();
		}

		return convertView;
	}
}

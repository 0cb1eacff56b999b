/*
 * Shows a date picker in a popup centred over a view of the activity and reports what the user
 * picked. The constructor inflates the layout once. It wires Cancel to close the popup and hands
 * the OK button to the caller's listener. Each Show call stores a caller tag, shows the popup and
 * resets the picker to today. The OK listener then reads the date through the getters and
 * GetTagData. Only Cancel closes the popup by itself, so the OK listener must call Dismiss if the
 * popup should close.
 */
package com.sybevel.modon.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevel.modon.R;

import java.util.Calendar;

public class CustomDatePickerControl {
	private PopupWindow 	popup;
	private View 			popupView;
	Activity				context;
	private DatePicker  	dp;
	/**
	 * Tag from the latest Show call, returned unchanged by GetTagData; each Show overwrites it.
	 */
	private Object			target;
	
	/**
	 * Builds the popup once; the same view and picker are reused by every later Show. The OK
	 * listener is the caller's own, so it decides what happens on OK.
	 */
	public CustomDatePickerControl(Activity act, OnClickListener clickEventListener) {
		LayoutInflater inflater = LayoutInflater.from(act.getApplicationContext());
		popupView = inflater.inflate(R.layout.custom_datepicker_popup, null);
		popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);

		//Disposing popup on CANCEL
		popupView.findViewById(R.id.datepicker_control_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		//OK clickEvent
		popupView.findViewById(R.id.datepicker_control_ok).setOnClickListener(clickEventListener);
		// Set before any Show, since a change to focusability takes effect only when the popup is
		// next shown or updated.
		popup.setFocusable(true);
		
		dp = (DatePicker) popupView.findViewById(R.id.datepicker_control_datepicker);
		context = act;
	}
	public boolean isShowing() {
		return popup.isShowing();
	}
	public void Dismiss() {
		if(popup.isShowing()) {
			popup.dismiss();
		}
	}
	/**
	 * rootViewId must name a view in the activity's current layout, because it is looked up
	 * through the stored activity and used as the popup's parent.
	 */
	public void Show(int rootViewId, Object tag) {
		target = tag;
		
		// Closes an open popup first so that a second Show re-centres it instead of being called
		// on a popup that is already showing.
		if (popup.isShowing())
			popup.dismiss();
		
		popup.showAtLocation((View) context.findViewById(rootViewId), Gravity.CENTER, 0, 0);
		
		//Updating with current date
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as updateDate expects, so today's month passes through
		// without adjustment.
		dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}
	/**
	 * The label stays on the shared view, so a later call to the two-argument Show keeps the last
	 * label set here.
	 */
	public void Show(int rootViewId, Object tag, String label) {
		target = tag;
		
		//Updating label
		TextView title = (TextView)popupView.findViewById(R.id.datepicker_control_label);
		title.setText(label);
		
		if (popup.isShowing())
			popup.dismiss();
		
		popup.showAtLocation((View) context.findViewById(rootViewId), Gravity.CENTER, 0, 0);
		
		//Updating with current date
		Calendar calendar = Calendar.getInstance();
		dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}
	public int GetSelectedDay() {
		return dp.getDayOfMonth();
	}
	public int GetSelectedMonth() {
		// DatePicker months run from 0 to 11, so March comes back as 2 and is returned as 3.
		return dp.getMonth() + 1;
	}
	/**
	 * Takes a one-based month as text, for example "3" gives "Mar". A number outside 1 to 12 gives
	 * an empty string, and text that is not a number throws NumberFormatException.
	 */
	public String GetSelectedMonthNameOneBased(String month) {
		String result = "";
		switch (Integer.parseInt(month)) {
		case 1 :
			result = "Jan";
			break;
		case 2 :
			result = "Feb";
			break;
		case 3 :
			result = "Mar";
			break;
		case 4 :
			result = "Apr";
			break;
		case 5 :
			result = "May";
			break;
		case 6 :
			result = "Jun";
			break;
		case 7 :
			result = "Jul";
			break;
		case 8 :
			result = "Aug";
			break;
		case 9 :
			result = "Sep";
			break;
		case 10 :
			result = "Oct";
			break;
		case 11 :
			result = "Nov";
			break;
		case 12 :
			result = "Dec";
			break;
		}
		return result;
	}
	public String GetSelectedMonthName() {
		String result = "";
		// Uses the picker's zero-based month directly, so 0 is "Jan" and 11 is "Dec".
		switch (dp.getMonth()) {
		case 0 :
			result = "Jan";
			break;
		case 1 :
			result = "Feb";
			break;
		case 2 :
			result = "Mar";
			break;
		case 3 :
			result = "Apr";
			break;
		case 4 :
			result = "May";
			break;
		case 5 :
			result = "Jun";
			break;
		case 6 :
			result = "Jul";
			break;
		case 7 :
			result = "Aug";
			break;
		case 8 :
			result = "Sep";
			break;
		case 9 :
			result = "Oct";
			break;
		case 10 :
			result = "Nov";
			break;
		case 11 :
			result = "Dec";
			break;
		}
		return result;
	}
	public int GetSelectedYear() {
		return dp.getYear();
	}
	public Object GetTagData() {
		return target;
	}
	/**
	 * Lets a listener shared by several controls check v.getId() against this id to recognise this
	 * popup's OK press.
	 */
	public int GetOKButtonId() {
		return R.id.datepicker_control_ok;
	}
}

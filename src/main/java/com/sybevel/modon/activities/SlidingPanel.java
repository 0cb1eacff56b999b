package com.sybevel.modon.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel of buttons declared in layouts (popup_window, popup_window1, popup_window_mycv,
 * popup_window_email_cv, popup_window_profile). The screens that hold it slide it in and out
 * themselves with setVisibility and the popup_show and popup_hide animations.
 */
public class SlidingPanel extends LinearLayout {

	public SlidingPanel(Context context) {
		super(context);
	}

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

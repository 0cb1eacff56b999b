/*
 * Adds a sliding panel over the calling activity's content and slides it in with the show
 * animation.
 */
package com.sybevel.modon.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.sybevel.modon.R;

public class ShowPopup {
	
	GridView gridView;
	private static Animation animShow, animHide;	
	static final String[] GRID_TEXT = new String[] {
			"Job Application", "Personal Info", "Job Search", "My Cvs", "Notification", "Log Out"
	};
	
	/**
	 * mContext must be an Activity, since it is cast to one to add the view; each call inflates
	 * and adds another panel on top of any earlier ones.
	 */
	public static void showProgressDialog(Context mContext)
	{
		LayoutInflater  mInflater = (LayoutInflater) 
		mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, then added over the calling activity's content.
		View popup_custom = mInflater.inflate(R.layout.modon_sliding_panel, null);
	
		final SlidingPanel popup = (SlidingPanel) popup_custom.findViewById(R.id.popup_window1); 
		((Activity) mContext).addContentView(popup_custom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	
		// The animations live in static fields, so each call replaces the ones the previous call
		// loaded.
		animShow = AnimationUtils.loadAnimation( mContext, R.anim.popup_show); 
		animHide = AnimationUtils.loadAnimation( mContext, R.anim.popup_hide);
		
		 popup.setVisibility(View.VISIBLE); 
		 popup.startAnimation(animShow);
		
	}
	
}

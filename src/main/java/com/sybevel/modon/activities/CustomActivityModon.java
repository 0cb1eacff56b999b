/*
 * Builds a dashboard grid of six labelled tiles under a custom title bar, plus a sliding panel
 * that a cancel image toggles. onCreate requests the title feature, inflates the layout, wires the
 * panel, then fills the grid through ImageAdapter from GRID_TEXT; tapping a tile only toasts its
 * label.
 */
package com.sybevel.modon.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;

public class CustomActivityModon extends Activity {
	GridView gridView;
	private Animation animShow, animHide;	
	/**
	 * ImageAdapter picks each icon by index and relabels index 5 as "Log In" when no user is
	 * logged in, so reordering these strings changes which icon goes with which text.
	 */
	static final String[] GRID_TEXT = new String[] {
			"Job Application", "Personal Info", "Job Search", "My Cvs", "Notification", "Log Out"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // FEATURE_CUSTOM_TITLE must be requested before setContentView, while the title layout can
        // only be set after it.
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modon_main_dashboard);
		
	    getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.modon_custom_activity);   
	    
	   // Runs after setContentView because it looks up views in the inflated layout.
	   initPopup(); 

		gridView = (GridView) findViewById(R.id.gridView1);
		
		 gridView.setAdapter(new ImageAdapter(this, GRID_TEXT));
		
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The label is read from the tapped view, so the toast shows "Log In" whenever
                // ImageAdapter swapped the text.
                TextView tv = (TextView) v.findViewById(R.id.grid_item_label);
                Toast.makeText(getApplicationContext(), tv.getText(), Toast.LENGTH_SHORT).show();
            }
        });
		
	}
	
	

	private void initPopup()
	{
		final SlidingPanel popup = (SlidingPanel) findViewById(R.id.popup_window); 
		popup.setVisibility(View.GONE); 

		animShow = AnimationUtils.loadAnimation( this, R.anim.popup_show); 
		animHide = AnimationUtils.loadAnimation( this, R.anim.popup_hide);

		ImageView reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		reg_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle the sliding panel with an animation
				if (popup.isShown())  
				{
					// A visible panel starts the hide animation and is set GONE; otherwise it is
					// made VISIBLE first so the show animation has a view to draw.
					popup.startAnimation(animHide); 
					popup.setVisibility(View.GONE); 
				} 

				else  
				{ 
					popup.setVisibility(View.VISIBLE); 
					popup.startAnimation(animShow); 
				} 

			}
		});
	}
	
}

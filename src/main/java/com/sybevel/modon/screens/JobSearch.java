/*
 * Shows a keyword search screen: tapping the search area opens JobsList with the typed keyword, an
 * empty region, request code 2 and GET as extras. Touches also go to a GestureDetector. An upward
 * fling longer than 120 pixels at more than 200 pixels per second opens RecentSearches for a
 * result. A search returned from there with RESULT_OK opens JobsList in the same way, with
 * logRecent set to false.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class JobSearch extends Activity implements GestureDetector.OnGestureListener, IHttpRequester {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	static final String[] GRID_TEXT = new String[] {
        "Job Application", "Personal Info", "Job Search", "My Cvs", "Notification", "Log Out"};
	GridView gridView;
	private GestureDetector gestureScanner;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Google Analytics code
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Job Search");
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detector reports to this activity's OnGestureListener methods; dispatchTouchEvent
        // feeds it every touch.
        this.gestureScanner = new GestureDetector(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modon_job_search);
        
        Button back_btn;
        back_btn = (Button) findViewById(R.id.back_btn);
	    // setting onClick events
	    back_btn.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	 JobSearch.this.onBackPressed();
		        }
		    });
	    
	    TextView js= (TextView)findViewById(R.id.text_job_search);
	    
	    Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/HLL_light.TTF");
	    js.setTypeface(custom_font);
	    
	    EditText etjs = (EditText)findViewById(R.id.find_job_text);
	    
	    Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/HLL_light.TTF");
	    
	    etjs.setTypeface(custom_font1);
	    
	    ArrayList<String> selected_region = new ArrayList<String>();
	    
	    final EditText find_keyword = (EditText) findViewById(R.id.find_job_text);
	    
	    final String hint = getString (R.string.job_search_hint);
	    // The soft keyboard stays hidden when the screen opens, until the user taps the field.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	    find_keyword.setHint( Farsi.Convert(hint));
	    
	    LinearLayout search_area = (LinearLayout) findViewById(R.id.search_area);
	    
	    // The whole search area acts as the search button, and an empty keyword is sent as it is.
	    search_area.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	          
	           	
	           	 String key_text = find_keyword.getText().toString();
	           	 
	           	
		            	 	Intent nexit = new Intent(JobSearch.this, JobsList.class);
	           	 
	           	 				nexit.putExtra("searchKey", key_text);
			             	 	nexit.putExtra("regionIso", "");
							 	nexit.putExtra("request_code" ,  2); 
							 	nexit.putExtra("HTTP_METHOD" , "GET");
							 	startActivity(nexit);
		           	 		
		           	 		
		           }
	        
		    });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      Intent nexit;
      // requestCode is not checked; the fling handler is the only place this activity starts
      // another for a result, and it uses code 0.
      if (resultCode == Activity.RESULT_OK) { 
        	  
        	  nexit = new Intent(this, JobsList.class);
        	  
        	  nexit.putExtra("searchKey", (String)data.getExtras().get("searchKey"));
              	nexit.putExtra("regionIso","");
              	nexit.putExtra("logRecent", false);
				nexit.putExtra("request_code" ,  2); 
				nexit.putExtra("HTTP_METHOD" , "GET");
				startActivity(nexit);
      } 
    }

	@Override
	public void onRequestSuccess(String response, int request_code) {
		
	}




	/**
	 * The superclass dispatch runs first so the views still receive the touch; then the same event
	 * goes to the gesture detector, whose answer becomes the return value.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
	super.dispatchTouchEvent(ev);
	    return gestureScanner.onTouchEvent(ev);
	}




	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// The difference is positive when the finger moved up; for example, y 600 to y 450
			// gives 150, which passes the 120 minimum if the vertical speed exceeds 200 in either
			// direction.
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

				Intent i = new Intent(this, RecentSearches.class);//this open the Recent search page
				startActivityForResult(i, 0);

			}

		} catch (Exception e) {
			// nothing
		}
		// Returns true whether or not the fling qualified, so every fling is reported as consumed.
		return true;
	}




	@Override
	public void onLongPress(MotionEvent e) {
		
	}




	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}






	@Override
	public void onShowPress(MotionEvent e) {
		
	}






	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Single taps are reported to the detector as consumed.
		return true;
	}






	@Override
	public void onRequestFailure(int error, int request_code) {
		
	}
}

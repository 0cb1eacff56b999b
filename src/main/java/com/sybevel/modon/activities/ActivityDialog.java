/*
 * Shows a title-less panel docked to the bottom of the screen, full width and as tall as its
 * content, that closes only through its cancel button. onCreate inflates the layout, then
 * setDialog reshapes the window, and the button's listener finishes the activity.
 */
package com.sybevel.modon.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;

public class ActivityDialog extends Activity implements IHttpRequester{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modon_activity_dialog);
		setDialog();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	private void setDialog()
	{
		// A touch outside the window does not finish the activity.
		setFinishOnTouchOutside(false);
		Window window = getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();

	    wlp.gravity = Gravity.BOTTOM;

	    window.setAttributes(wlp);
	    
		// Width and height are set on a copy of the attributes already written above, so the
		// bottom gravity is kept.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
	}

	@Override
	public void onRequestSuccess(String response, int request_code) {
		
	}

	@Override
	public void onRequestFailure(int status_code, int request_code) {
		
	}

	
}

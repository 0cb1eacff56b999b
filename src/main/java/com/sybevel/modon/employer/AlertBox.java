/*
 * Shows a non-cancellable dialog with one OK button, whose message is either a String or a list of
 * strings joined one per line. The text is passed to AppModel.fix_language together with the font
 * from Farsi.GetFarsiFont. showAlertBox works on the inner builder created in the constructor, not
 * on the builder this class extends.
 */
package com.sybevel.modon.employer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.util.Farsi;

import java.util.List;

public class AlertBox extends AlertDialog.Builder {
    Context cx;
    AlertDialog.Builder builder;
    private Typeface tf;
    public AlertBox(Context c) {
		super(c);
		cx = c;
		 builder = new AlertDialog.Builder(c);
		 tf = Farsi.GetFarsiFont(c);
	}
	public void showAlertBox(Object msg ) {
		
		// A non-null message keeps the dialog's message TextView in use, so findViewById below can
		// reach it once the dialog is shown.
		builder.setMessage("");
		builder.setCancelable(false);
		// The listener does nothing, so pressing OK only dismisses the dialog. That is the only
		// way to close it, because cancelling is turned off.
		builder.setPositiveButton(cx.getString(R.string.txt_ok),
                new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

        AlertDialog alert = builder.show();

        // The lookup happens after show because the dialog's views exist only once it has been
        // shown.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        
        String real_message = "";
        
        if(msg instanceof String)
		 real_message = (String)msg;
        
        // a list of messages is shown one per line
        if(msg instanceof java.util.List<?>) {
        	int i;
        	List<String> mylist = (java.util.List<String>) msg;
        	// Each entry gets a trailing newline, so ["A","B"] becomes "A\nB\n". An empty list
        	// leaves the message empty, and so does any msg that is neither a String nor a List.
        	for(i=0;i<mylist.size();i++) {
        		real_message = real_message + mylist.get(i).toString() + "\n";
        	}
		}
        
        
        AppModel.fix_language(messageText, real_message,tf);
        
	}

}

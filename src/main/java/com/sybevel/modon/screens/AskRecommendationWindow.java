/*
 * Lets the user ask someone for a recommendation by entering a name, email and message and posting
 * them to the server. The recipient can be typed in or taken from ContactsListActivity, whose
 * result fills the name and email fields. The stored language preference is applied to the app
 * locale before the layout is chosen and again on every resume. A successful send, matched by
 * request code 23, shows a toast and opens MyRecommendation.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AskRecommendationWindow extends Activity implements View.OnClickListener, IHttpRequester{

	private ArrayList<String> contactNames, contactEmails ;
	
	@Override
	protected void onResume() {
		super.onResume();
		updateLangLocale();
	}
	
	/**
	 * Reads preferredLanguage (default "en") and stores it in AppModel. It then makes that
	 * language both the JVM default locale and the locale of this context's resources, so later
	 * getString calls and the layout choice use it.
	 */
	private void updateLangLocale() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = preferences.getString("preferredLanguage", "en");
		
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, 
				getBaseContext().getResources().getDisplayMetrics());
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Runs before the layout is picked, so the model and the resource locale already reflect
		// the saved preference.
		updateLangLocale();

		if(AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.custom_message_dialog);
		else
			setContentView(R.layout.ar_custom_message_dialog);
		findViewById(R.id.friend_send_msg).setOnClickListener(this);
		findViewById(R.id.friend_msg_close).setOnClickListener(this);
		findViewById(R.id.pick_contact).setOnClickListener(this);
		
		((TextView)findViewById(R.id.friend_msg_message)).setText(R.string.myrec_default_recommendation_text);
		
	}
	
	/**
	 * GetContacts must run first: it rebuilds contactNames and contactEmails with an empty entry
	 * at index 0, which lines up with the prompt inserted here. Choosing the prompt (position 0)
	 * therefore clears the name and email fields, and position n reads entry n of both lists.
	 */
	private void LoadAddressBookSpinner() {
		ArrayList<String> contactList = GetContacts();
		contactList.add(0, "Select from address book");
		Spinner spinnerContacts = (Spinner)findViewById(R.id.address_book_contacts);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contactList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerContacts.setAdapter(dataAdapter);
		
		spinnerContacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				((EditText)findViewById(R.id.friend_msg_name)).setText(contactNames.get(pos));
				((EditText)findViewById(R.id.rec_msg_to)).setText(contactEmails.get(pos));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
	}
	private ArrayList<String> GetContacts() {
		this.contactNames = new ArrayList<String>();
		this.contactEmails = new ArrayList<String>();
		contactNames.add("");
		contactEmails.add("");
		ArrayList<String> contacts = new ArrayList<String>();
		ContentResolver mContent = getContentResolver();
		String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Email._ID,
			    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID,
			    ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID};

	    String order = " CASE WHEN " 
	                 + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME 
	                 + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
	                 + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME 
	                 + " COLLATE NOCASE";

	    Cursor 
	    cur = mContent.query(
	            ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
	            PROJECTION, 
	            null,
	            null, 
	            order);
	
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				
				String name = cur.getString(cur.getColumnIndex(   
						ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));  
		
				String email = cur.getString(cur.getColumnIndex(   
						ContactsContract.CommonDataKinds.Email.DATA));  
				if(email!=null && !email.equals("")){
				}
			}
		}
		return contacts;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.friend_send_msg:
				String fullname = ((EditText)findViewById(R.id.friend_msg_name)).getText().toString();
				String email = ((EditText)findViewById(R.id.rec_msg_to)).getText().toString();
				String message = ((EditText)findViewById(R.id.friend_msg_message)).getText().toString();
				SendMessage(fullname, email, message);
				break;
			case R.id.friend_msg_close:
				finish();
				break;
			// Request code 1 opens the contact picker; onActivityResult checks only the result,
			// not this code.
			case R.id.pick_contact:
				Intent i = new Intent(this, ContactsListActivity.class);
				startActivityForResult(i,1);
				break;
		}
	}	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// Only a non-empty email changes the fields. The name field is overwritten only when a
		// name came back, so a typed name survives a pick without one.
		if (resultCode == RESULT_OK){
			String name = (String)data.getExtras().get("selectedContactName");
			String email = (String)data.getExtras().get("selectedContactEmail");	
			if(email!=null && !email.equals("")){
				if(name!=null)
					((EditText)findViewById(R.id.friend_msg_name)).setText(name);
				((EditText)findViewById(R.id.rec_msg_to)).setText(email);
			}
				
		}
		
	}

	private void SendMessage(String name, String email, String message) {
		
		// The keys fullname, email and message form the POST body; values are passed as typed,
		// empty ones included.
		HashMap<String,String> post = new HashMap<String,String>();
		post.put("fullname", name);
		post.put("email", email);
		post.put("message", message);
		
    	BaytServiceManager task = new BaytServiceManager();	
    	task.showProgress = true;
    	task.progressMsg = "Sending Invitation...";
    	// showProgress and progressMsg are set before execute; request code 23 is what both
    	// callbacks match.
    	task.execute("/social/recommendations/ask_for_recommendations/", 23, this, "POST", post);		 	
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
			case 23:
				Toast.makeText(getBaseContext(), "Your invitation has been sent.", Toast.LENGTH_LONG).show();
				Intent i = new Intent (this, MyRecommendation.class);
				// If MyRecommendation is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
				// activities above it, this screen included.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
		}
		
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
			case 23:
				// The error code is appended, e.g. 500 gives "Couldn't send the invitation. Error
				// code: 500".
				Toast.makeText(getBaseContext(), "Couldn't send the invitation. Error code: " + Integer.toString(error_code), Toast.LENGTH_LONG).show();
				break;
		}
		
	}

}

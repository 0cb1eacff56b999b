/*
 * Shows the contacts who work at one company, passed in through the launching intent, and lets the
 * user pull in more contacts from Facebook or LinkedIn. Tapping a row opens a message dialog for
 * that contact, while the header buttons go home or back. When the shared SocialMedia object
 * reports an import (codes 1 and 3), or the LinkedIn verifier comes back through onNewIntent, the
 * list is rebuilt from GetFriendsListAtCompany(companyName) and the matching add button is hidden.
 * The LinkedIn exchange in onNewIntent needs the request token that AuthenticateLinkedIn stored in
 * liToken earlier.
 */
package com.sybevel.modon.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.AsyncImageLoader;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.SocialMedia;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.SocialMediaUser;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Connections;

import java.util.ArrayList;

public class FriendsList extends CustomActivity implements IHttpRequester, View.OnClickListener, SocialMedia.SocialMediaEventListener {
		    
    private ArrayList<SocialMediaUser> friends_list;
    private FriendListAdapter adapter;
    private String companyName = "";
    private ListView list;
    ProgressDialog linkedinProgDiag;
    /**
     * One service instance serves both steps of the LinkedIn OAuth flow: getting the request token
     * and exchanging it for the access token.
     */
    final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService("YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_API_SECRET");
    LinkedInRequestToken liToken;
    	
	@Override
	public void onCreate(Bundle bundle) {
		// Set before super.onCreate, so the value is already in place while the base class sets
		// itself up.
		this.depthLevel = 2;
		super.onCreate(bundle);
		// Either layout can be chosen, but the later findViewById calls never branch on language,
		// so both layouts must carry the same view ids.
		if (AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.friends);
		else
			setContentView(R.layout.ar_friends);
				
		String str = getString(R.string.job_detail_friends_company);
		
		// screen_title and tf are inherited, and they can only be filled after setContentView has
		// created the views.
		AppModel.fix_language(screen_title, 
				str,
				tf);
		
		screen_title.setTextSize(16);
				
		findViewById(R.id.backtoHomeBtn).setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.add_linkedin_friends).setOnClickListener(this);
		findViewById(R.id.add_facebook_friends).setOnClickListener(this);
		
		Intent intent = getIntent();
    	
		// Null when the extra is missing, and then the empty-screen branch below is taken.
		friends_list = (ArrayList<SocialMediaUser>)intent.getSerializableExtra("friends_list");
		companyName = intent.getStringExtra("company_name");
		
		if (friends_list != null && friends_list.size() > 0) {
			TextView txtView = (TextView) findViewById(R.id.friendlist_friend_count);
			
			// For example, three contacts give "3 " followed by the localized count text.
			str = Integer.toString(friends_list.size()) + " " + getString(R.string.job_detail_friends_count);
			
			AppModel.fix_language(txtView, 
					str,
					tf);
			
			list = (ListView)findViewById(R.id.friends_listview);
			// The adapter wraps friends_list itself, so row positions are the same indices that
			// onClick later uses in friends_list.get(pos).
			adapter = new FriendListAdapter(this, android.R.layout.simple_list_item_1, friends_list);
			list.setAdapter(adapter);
			
			//Hide facebook and linkedin if they are already loaded
			if (SocialMedia.getInstance().hasFacebookLoaded())
				findViewById(R.id.add_facebook_friends).setVisibility(View.GONE);
			if (SocialMedia.getInstance().hasLinkedinLoaded())
				findViewById(R.id.add_linkedin_friends).setVisibility(View.GONE);
			//If both facebook and linkedin have loaded, hide the add options
			if (findViewById(R.id.add_facebook_friends).getVisibility() == View.GONE && findViewById(R.id.add_linkedin_friends).getVisibility() == View.GONE) {
				// The whole add section and its separator are hidden only when neither source is
				// left to add.
				findViewById(R.id.friends_add_options).setVisibility(View.GONE);
				findViewById(R.id.friends_add_more_separator).setVisibility(View.GONE);
			}
    	}
		else {
			
			// Replaces the entire content view, so in this case list and adapter stay null.
			View empty_list = View.inflate(this, R.layout.empty_layout, null);
	    	setContentView(empty_list);
		
			TextView txtView = (TextView) empty_list.findViewById(R.id.diplayMessage);
			txtView.setText("No Friends in this Company.");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backtoHomeBtn: {
				Intent _intent = new Intent(this, Home.class);
				// Brings an existing Home back to the top and closes the activities stacked above
				// it, instead of starting a second copy.
				_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(_intent); 				
				break;
			}
			case R.id.backButton: {
				onBackPressed();
				break;
			}
			case R.id.add_facebook_friends : {
				AddFriendsFromFacebook();
				break;
			}
			case R.id.add_linkedin_friends : {
				// Passes this activity as the listener, and the LinkedIn import later reports back
				// to onSocialMediaAsyncTaskComplete with code 3.
				SocialMedia.getInstance().LoadProfileFromLinkedin(this);
				break;
			}
			default : {
	        	// Any other id is a list row, and getView stores the row position as its tag, so
	        	// the text of the tag is the list index.
	        	int pos = Integer.parseInt(view.getTag().toString());
	        	
	        	SocialMediaUser selectedUser = friends_list.get(pos);
	        	
	        	Intent intentMsg = new Intent(this, FriendMessageDialog.class);
				intentMsg.putExtra("send_to", selectedUser);
				startActivity(intentMsg);
				
				break;
			}
		}
	}
	
	@Override
	public void onRequestSuccess(String responseJSON, int httpReq) {
	}
	
	@Override
	public void onRequestFailure(int responseCode, int httpReq) {
	}
	
	@Override
	public void onSocialMediaAsyncTaskComplete(SocialMedia.AsyncTaskResult result) {
		switch (result.RequestCode) {
			//Friend message sent
			case 2 : {
				// Code 2 only shows a toast, chosen by TaskStatus.
				Toast.makeText(getBaseContext(), (result.TaskStatus)?"Message sent!":"Could not send message.", Toast.LENGTH_LONG).show();
				break;
			}
		}
		
		//1: facebook connections imported, 3: linkedin connections imported
		if (result.RequestCode == 1 || 
				result.RequestCode == 3) {
			
			// A failed import leaves the list and the buttons untouched.
			if (result.TaskStatus == true) {
				//Reload friend list
        		this.friends_list = SocialMedia.getInstance().GetFriendsListAtCompany(companyName);
        		
        		//Update title
        		TextView txtView = (TextView) findViewById(R.id.friendlist_friend_count);
				// This count text is fixed English, unlike the localized string used in onCreate.
				txtView.setText(Integer.toString(this.friends_list.size()) + " friends work in this company");
	
				//Load friends list
				adapter = new FriendListAdapter(this, android.R.layout.simple_list_item_1, friends_list);
				// friends_list now points to a new list, so a new adapter is built around it
				// rather than the old one being told to refresh.
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
					
		        if (result.RequestCode == 1)
		        	findViewById(R.id.add_facebook_friends).setVisibility(View.GONE);
		        if (result.RequestCode == 3)
		        	findViewById(R.id.add_linkedin_friends).setVisibility(View.GONE);
		        
		        if (findViewById(R.id.add_facebook_friends).getVisibility() == View.GONE && findViewById(R.id.add_linkedin_friends).getVisibility() == View.GONE) {
		        	findViewById(R.id.friends_add_options).setVisibility(View.GONE);
		        	findViewById(R.id.friends_add_more_separator).setVisibility(View.GONE);
		        }
			}
		}
		
		return;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result on to the Facebook SDK, so the authorize call below can finish and call
        // its DialogListener.
        AppModel.getAppModel().facebook.authorizeCallback(requestCode, resultCode, data);
    }
	
	//Add friends from facebook - asynchronously!
	private void AddFriendsFromFacebook() {
		// Without a valid session, the profile loads only after authorization completes in
		// onComplete; with a valid session it loads at once.
		if (!AppModel.getAppModel().facebook.isSessionValid()) {
			AppModel.getAppModel().facebook.authorize(this, BaytConstants.facebook_permissions,
	          new Facebook.DialogListener() {
	              @Override
	              public void onComplete(Bundle values) {
		        	SocialMedia.getInstance().LoadProfileFromFacebook(FriendsList.this);
	              }
	 
	              @Override
	              public void onFacebookError(FacebookError error) {
	            	Toast.makeText(getBaseContext(), 
	  		 			   "Facebook Error: " + error.getMessage(), 
	  		 			   Toast.LENGTH_LONG).show();         
	              }
	 
	              @Override
	              public void onError(DialogError e) {
	            	Toast.makeText(getBaseContext(), 
	  		 			   "Error: " + e.getMessage(), 
	  		 			   Toast.LENGTH_LONG).show();  
	              }
	 
	              @Override
	              public void onCancel() {
	              }
	          });
		}
		else {
			Toast.makeText(getBaseContext(), "Loading social media, please wait...", Toast.LENGTH_LONG).show();  
			SocialMedia.getInstance().LoadProfileFromFacebook(FriendsList.this);
		}
	}
	
	private void AddFriendsFromLinkedin() {
		// A cancelable dialog, dismissed later by onNewIntent's onPostExecute.
		this.linkedinProgDiag = ProgressDialog.show(FriendsList.this, "", "Loading contacts from LinkedIn...", false, true);
		AuthenticateLinkedIn();
	}
	
	private void OpenLinkedInWebView()
	{	
		// Opens LinkedIn's authorization page in a browser, and the callback URI given in
		// AuthenticateLinkedIn carries the oauth_verifier back to this activity's onNewIntent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(liToken.getAuthorizationUrl()));
		startActivity(intent);
	}
	
	private Boolean AuthenticateLinkedIn() {
			
		// Returns false when it starts the asynchronous token request, and true with no request
		// when an access token is already held in AppModel.
		if (AppModel.getAppModel().linkedInAccessToken == null) {
			new AsyncTask< Integer, Void, Boolean>() {
			    @Override
			    protected Boolean doInBackground(Integer... ints) {
			    	// Runs the network call to get the request token off the UI thread, and stores
			    	// the token for the exchange in onNewIntent.
			    	liToken = oAuthService.getOAuthRequestToken("x-oauthflow-linkedin://callback");
			    	
			    	if (liToken != null)
			    		return true;
			    	else
			    		return false;
			    }
			    
			    @Override
			    protected void onPostExecute(Boolean result) {
			    	if (result) {
			    		// The browser opens only once a request token exists, because its URL
			    		// comes from that token.
			    		OpenLinkedInWebView();
			    	}
			    }
			}.execute();
			
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    
		// Acts only while no access token is held and the intent has a data URI, so other new
		// intents are ignored here.
		if (AppModel.getAppModel().linkedInAccessToken == null && intent.getData() != null) {		
			String verifier = intent.getData().getQueryParameter("oauth_verifier");
			
			new AsyncTask< String, Void, Boolean>() {
			    @Override
			    protected Boolean doInBackground(String... strings) {
			    	// Swaps the stored request token and the verifier for an access token, which
			    	// is kept in AppModel for later screens.
			    	AppModel.getAppModel().linkedInAccessToken = oAuthService.getOAuthAccessToken(liToken, strings[0]);
			    	if (AppModel.getAppModel().linkedInAccessToken != null) {
			    		LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance("YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_API_SECRET");
			    		
			    		LinkedInApiClient client = factory.createLinkedInApiClient(AppModel.getAppModel().linkedInAccessToken);
			    		Connections connections = client.getConnectionsForCurrentUser();
			
			    		// The client is saved for reuse, and the fetched connections are loaded
			    		// into SocialMedia before the list below reads them back.
			    		AppModel.getAppModel().linkedInClient = client;
			    		
			    		SocialMedia.getInstance().LoadLinkedInContacts(connections);
			    		
			    		return true;
			    	}
			    	else
			    		return false;
			    }
			    
			    @Override
			    protected void onPostExecute(Boolean result) {
			    	// Dismissed whether or not the exchange succeeded.
			    	linkedinProgDiag.dismiss();
			    	
			    	if (result) {
			    		//Reload friend list
	            		FriendsList.this.friends_list = SocialMedia.getInstance().GetFriendsListAtCompany(companyName);

        				//Update title
	            		TextView txtView = (TextView) findViewById(R.id.friendlist_friend_count);
        				txtView.setText(Integer.toString(FriendsList.this.friends_list.size()) + " friends work in this company");
        				 
        				adapter = new FriendListAdapter(FriendsList.this, android.R.layout.simple_list_item_1, friends_list);
        				list.setAdapter(adapter);
        				adapter.notifyDataSetChanged();
        				
        				// Only the LinkedIn button is hidden here; the Facebook button's state
        				// stays as it was.
        				findViewById(R.id.add_linkedin_friends).setVisibility(View.GONE);
        				
        				//If both facebook and linkedin have loaded, hide the add options
        				if (findViewById(R.id.add_facebook_friends).getVisibility() == View.GONE && findViewById(R.id.add_linkedin_friends).getVisibility() == View.GONE) {
        					findViewById(R.id.friends_add_options).setVisibility(View.GONE);
        					findViewById(R.id.friends_add_more_separator).setVisibility(View.GONE);
	    				}
			    	}
			    }
			}.execute(new String[]{verifier});
		}
	}
	
	//Custom array adapter
	public class FriendListAdapter extends ArrayAdapter<SocialMediaUser> {
		
		public FriendListAdapter(Context context, int textViewResourceId, ArrayList<SocialMediaUser> items)
			{ super(context, textViewResourceId, items); }
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getViewTypeCount() {
		    // Three row types keep recycled views apart by which source icons the row carries.
		    return 3;
		}

		@Override
		public int getItemViewType(int position) {
		    SocialMediaUser rowItem = getItem(position);
		    
		    // Both sources give 0, LinkedIn only gives 1, and Facebook only or neither gives 2.
		    return (rowItem.isLinkedinUser() && rowItem.isFacebookUser()) ? 0 : ((rowItem.isLinkedinUser())?1 : 2);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			SocialMediaUser rowItem = getItem(position);
			
			// A layout is inflated only when there is no recycled view, so every field below is
			// set again on each call to clear what a reused row still shows.
			if (view == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				
				if (AppModel.getAppModel().isLanguageEnglish())
					view = vi.inflate(R.layout.friend_item, null);
				else	
					view = vi.inflate(R.layout.ar_friend_item, null);
			}
			
			
			if (rowItem.isLinkedinUser())
				view.findViewById(R.id.friend_linkedin_smallicon).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.friend_linkedin_smallicon).setVisibility(View.GONE);

			if (rowItem.isFacebookUser())
				view.findViewById(R.id.friend_facebook_smallicon).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.friend_facebook_smallicon).setVisibility(View.GONE);
			
			TextView txtView;
			txtView = (TextView)view.findViewById(R.id.friend_name);
			// An empty Username falls back to the first and last name, for example "Ann" and "Lee"
			// give "Ann Lee".
			if (rowItem.Username.equals(""))
				txtView.setText(rowItem.FirstName + " " + rowItem.LastName);
			else
				txtView.setText(rowItem.Username);
			
			txtView = (TextView)view.findViewById(R.id.friend_position);
			txtView.setText(rowItem.Position);

			ImageView image = (ImageView)view.findViewById(R.id.friend_pic);
			// An empty URL shows the placeholder and clears the tag kept under the friend_pic key,
			// and any other URL is loaded asynchronously.
			if (rowItem.Picture_Url.equals("")) {
				image.setImageResource(R.drawable.facebook_avatar);
				image.setTag(R.id.friend_pic, null);
			} else
				new AsyncImageLoader(image).execute(rowItem.Picture_Url);
			
			// The adapter's context is the activity, so row taps reach its onClick default branch,
			// which reads the position tag set next.
			view.setOnClickListener((View.OnClickListener)getContext());
			view.setTag(position);
			
			return view;
		}

	}
}

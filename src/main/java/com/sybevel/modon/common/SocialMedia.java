/*
 * Keeps one shared store of the signed-in user's profile and friends from Facebook and LinkedIn,
 * and answers how many friends work at a given company. Facebook data is fetched on a background
 * AsyncTask that sends the Graph requests, fills friends_list, and then merges entries that look
 * like the same person across networks. LinkedIn contacts arrive through LoadLinkedInContacts
 * after LinkedinActivity has run, and success is reported back through onLinkedInAuthenticated. A
 * merged friend stays in the list as its Facebook entry, with the other network's entry held in
 * secondNetworkInstance, and the company queries read both entries. A single flag lets only one
 * background task do work at a time, and its results go to registered listeners and to the calling
 * activity.
 */
package com.sybevel.modon.common;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.SocialMediaUser;
import com.sybevel.modon.screens.LinkedinActivity;
import com.google.code.linkedinapi.schema.Connections;
import com.google.code.linkedinapi.schema.Person;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMedia
{
	// Request Codes that identify various SocialMedia Asynchronous Tasks
	public static final int REQ_LOAD_FACEBOOK_MEDIA = 1;
	/**
	 * Codes come back in AsyncTaskResult.RequestCode so a listener can tell which operation
	 * finished; REQ_LOAD_LINKEDIN_MEDIA is reported by onLinkedInAuthenticated, not by the
	 * background task.
	 */
	public static final int REQ_FACEBOOK_PRIVATE_POST = 2;
	public static final int REQ_LOAD_LINKEDIN_MEDIA = 3;
	/**
	 * Each flag is set only after its network's data has been added, and ClearAllProfiles resets
	 * all three; AllMediaLoaded needs all three to be true.
	 */
	private boolean FacebookLoaded = false,LinkedInLoaded = false,GoogleLoaded = false;
	/**
	 * Holds friends from every network; after grouping, a person found on both networks appears
	 * once, as the Facebook entry with the other entry in secondNetworkInstance.
	 */
	private ArrayList<SocialMediaUser> friends_list;
	private SocialMediaUser me;
	private static SocialMedia socialMedia;
	/**
	 * Set by the background task that does the work and cleared by that same task in
	 * onPostExecute; a task started while it is true returns false without doing anything.
	 */
	private boolean AsyncTaskInProgress;
	
	/**
	 * Activity that opened LinkedinActivity; held until onLinkedInAuthenticated reports to it,
	 * then cleared.
	 */
	private Activity LinkedinCallerActivity;
	
	/**
	 * Created lazily by setEventListener, so it stays null until the first registration and every
	 * read checks for null.
	 */
	private ArrayList<SocialMediaEventListener> listener;
    
    private SocialMedia() {
    	AsyncTaskInProgress = false;
    	this.friends_list = new ArrayList<SocialMediaUser>();
    }
    
    public boolean hasFacebookLoaded() { return FacebookLoaded; }
    public boolean hasLinkedinLoaded() { return LinkedInLoaded; }
    public boolean AllMediaLoaded() { return (FacebookLoaded & LinkedInLoaded & GoogleLoaded); }
    
    /**
     * Returns a shallow copy: callers may add or remove entries without touching the store, but
     * the SocialMediaUser objects are shared.
     */
    public ArrayList<SocialMediaUser> GetFriendsList() { return (ArrayList<SocialMediaUser>)this.friends_list.clone(); }
    /**
     * A grouped friend whose two entries both match is added whole. If only the primary entry
     * matches, a clone is added with its link cleared. If only the second entry matches, that
     * entry itself is added rather than a copy. An ungrouped friend is cloned when it matches.
     */
    public ArrayList<SocialMediaUser> GetFriendsListAtCompany(String companyName)
    {
    	ArrayList<SocialMediaUser> friendsAtCompany = new ArrayList<SocialMediaUser>();
        
    	for (SocialMediaUser friend : this.friends_list)
    	{	    	
	    	  if(friend.secondNetworkInstance==null)
	    	  {
	    		  if(CompanyNamesMatch(companyName,friend.CompanyName))
	    			  friendsAtCompany.add(friend.cloneUser());
	    	  }
	    	  else
	    	  {
	    		  if(CompanyNamesMatch(companyName,friend.CompanyName) && CompanyNamesMatch(companyName,friend.secondNetworkInstance.CompanyName))
	    				  friendsAtCompany.add(friend.cloneUser());
	    		  else
	    		  {
	    			  if(CompanyNamesMatch(companyName,friend.CompanyName))
	    			  {
	    				  @SuppressWarnings("unchecked")
	    				  SocialMediaUser clonedUser = friend.cloneUser();
	    				  // Only the clone loses its link, so the stored friend keeps its pairing.
	    				  clonedUser.secondNetworkInstance = null;
	    				  friendsAtCompany.add(clonedUser);
	    			  }
	    			  else
	    			  {
	    				  if(CompanyNamesMatch(companyName,friend.secondNetworkInstance.CompanyName))
	    					  friendsAtCompany.add(friend.secondNetworkInstance);
	    			  }
	    		  }
	    	  }
    	}
    	    	    	
    	return friendsAtCompany;
    }
    
    /**
     * Counts each grouped friend at most once, because the second entry is checked only when the
     * primary one does not match; an empty list returns 0.
     */
    public int GetFriendsCountAtCompany(String companyName) {
    	int friendsWorking = 0;
    	
    	if(this.friends_list.size()>0) {
    		for (SocialMediaUser friend : this.friends_list) {
    			Log.d("SocialMedia", "Name: "+friend.FirstName+" "+friend.LastName);
    			if (CompanyNamesMatch(friend.CompanyName,companyName)) {
    				friendsWorking++;
    				Log.d("SocialMedia", "Company Matched!");
    			}
    			else if(friend.secondNetworkInstance!=null) {
    				if (CompanyNamesMatch(friend.secondNetworkInstance.CompanyName,companyName)) {
    					friendsWorking++;
    					Log.d("SocialMedia", "Company Matched!");
    				}
    			}
    		}
    	}
    	
    	return friendsWorking;
    }
    
    /**
     * Looks at the primary entry when its NetworkType equals socialMediaType, otherwise at the
     * second entry; types are compared with ==, not as bits.
     */
    public int GetFriendsCountAtCompany(String companyName,int socialMediaType) {
    	int friendsWorking = 0;
    	
    	if(this.friends_list.size()>0) {
    		for (SocialMediaUser friend : this.friends_list) {
    			if (friend.NetworkType == socialMediaType) {
    				if (CompanyNamesMatch(friend.CompanyName,companyName))
    					friendsWorking++;
    			}
    			else if (friend.secondNetworkInstance != null) {
    				if (friend.secondNetworkInstance.NetworkType == socialMediaType) {
    					if (CompanyNamesMatch(friend.secondNetworkInstance.CompanyName,companyName))
    						friendsWorking++;
    				}
    			}
    		}
    	}
    	
    	return friendsWorking;
    }
    
    /**
     * Never returns null: before a profile is loaded it returns a user built from an empty JSON
     * object, which is not stored.
     */
    public SocialMediaUser GetMyProfile() {
    	
    	if(me!=null)
    		return me;
    	else
    		return new SocialMediaUser(new JSONObject());
    }
    
    /**
     * Empties this instance and then replaces the singleton. Later getInstance calls return a
     * fresh object with no listeners, no pending LinkedIn caller and the in-progress flag false,
     * while references to this instance still see its emptied lists.
     */
    public void ClearAllProfiles() {
    	this.friends_list.clear();
    	this.me = null;
    	this.GoogleLoaded = false;
    	this.LinkedInLoaded = false;
    	this.FacebookLoaded = false;
    	//dispose socialMedia
    	socialMedia = new SocialMedia();
    }
    
    /**
     * Creating the task starts it, since its constructor calls execute; the result reaches
     * listeners and the caller through onPostExecute.
     */
    public void LoadProfileFromFacebook(Activity caller) {
    	new SocialMedia.AsyncTask_SocialMedia(caller,SocialMedia.REQ_LOAD_FACEBOOK_MEDIA);
    }
    
    /**
     * Only starts LinkedinActivity and loads nothing; the caller is remembered so
     * onLinkedInAuthenticated can report back to it.
     */
    public void LoadProfileFromLinkedin(Activity caller) {
    	Intent ii = new Intent(caller,LinkedinActivity.class);
    	caller.startActivity(ii);
    	this.LinkedinCallerActivity = caller;
    }
    
    /**
     * Reports only to the remembered caller, and only if it implements SocialMediaEventListener;
     * registered listeners are not told. Clearing the reference means a second call does nothing.
     */
    public void onLinkedInAuthenticated(boolean result) {
    	if(this.LinkedinCallerActivity!=null)
    	{
    		if(this.LinkedinCallerActivity instanceof SocialMediaEventListener)
    		{
    			SocialMedia.AsyncTaskResult res = new SocialMedia.AsyncTaskResult(SocialMedia.REQ_LOAD_LINKEDIN_MEDIA,result,"",null);
    			((SocialMediaEventListener)this.LinkedinCallerActivity).onSocialMediaAsyncTaskComplete(res);
    		}
    		this.LinkedinCallerActivity = null;
    	}
    }
    
    /**
     * Marks each contact as LinkedIn by setting bit 2 of NetworkType, then merges them with any
     * Facebook friends already loaded; connections is read at once, so it must be non-null.
     */
    public void LoadLinkedInContacts(Connections connections) {
    	for (Person person : connections.getPersonList() ) {
    	    SocialMediaUser friend = new SocialMediaUser(person);
    	    friend.NetworkType |= 2;
    	    this.friends_list.add(friend);
    	}
    	
    	GroupSameFriends();
    	LinkedInLoaded = true;
    }
        
    /**
     * Posts to me/feed, tagging the recipient, with privacy value CUSTOM and allow set to the
     * recipient's UserId, and sends it as a POST on the background task.
     */
    public void PostFacebookPrivateMessage(Activity caller,SocialMediaUser to,String message) {
        
    	JSONObject jsonObject = new JSONObject();    
        try {
            jsonObject.put("value", "CUSTOM");
            jsonObject.put("allow", to.UserId);
        } catch (JSONException e) {
           e.printStackTrace();
        }

        Bundle params = new Bundle();
        
        params.putString("tags", to.UserId);
        params.putString("place", "110713778953693");
        params.putString("message", message);
        params.putString("privacy", jsonObject.toString());
        
        new SocialMedia.AsyncTask_SocialMedia(caller,SocialMedia.REQ_FACEBOOK_PRIVATE_POST,"me/feed",params);
    }
	
	public boolean IsLoading() { return this.AsyncTaskInProgress; }
	
	/**
	 * Appends without checking for duplicates, so a listener added twice is called twice for each
	 * result.
	 */
	public void setEventListener(SocialMedia.SocialMediaEventListener l)
	{
		if(this.listener==null)
			this.listener = new ArrayList<SocialMedia.SocialMediaEventListener>();
		
		this.listener.add(l);
	}
	
	/**
	 * Removes only the first occurrence found by indexOf; a listener that was never added is
	 * ignored.
	 */
	public void removeEventListener(SocialMedia.SocialMediaEventListener l)
	{
		if(this.listener!=null)
		{
			int i = this.listener.indexOf(l);
			if(i!=-1)
				this.listener.remove(i);
		}
	}
	
	/**
	 * Both names must be non-null because first is dereferenced; an empty name matches nothing. For example, "ABC Pvt. Ltd." and
	 * "abc private limited" both become "abc pvt ltd". The single "  " replacement only halves
	 * runs of spaces, so three spaces become two.
	 */
	private boolean CompanyNamesMatch(String first,String second)
	{
		// Match format: .(full stop/period symbol) and ,(comma) are replaced with spaces in both names,
		// "  " is replaced with " ", common words are abbreviated and then strings are compared
		boolean result = false;
		String firstName,
					secondName;
		
		Log.d("SocialMedia","Matching: "+first+" && "+second);
		
		// The blank check runs before equalsIgnoreCase, so two names made only of spaces do not
		// count as a match.
		if(first.trim().isEmpty() || second.trim().isEmpty())
			result = false;
		else if(first.equalsIgnoreCase(second))
			result = true;
		else
		{
			firstName =first.toLowerCase().replace('.',' ').replace(',',' ').replace("  ", " ").replace("private","pvt").replace("limited","ltd").replace("solutions","sol").trim();
			secondName = second.toLowerCase().replace('.',' ').replace(',',' ').replace("  ", " ").replace("private","pvt").replace("limited","ltd").replace("solutions","sol").trim();
			
			// Compares the normalized text exactly; for example, "ABC Solutions" and "abc sol"
			// both become "abc sol" and match.
			if(firstName.contentEquals(secondName))
					result = true;
		}
						
		return result;
	}
    
    /**
     * Creates the instance on first use; ClearAllProfiles can later swap in a new one.
     */
    public static SocialMedia getInstance()
    {
    	if( socialMedia == null)
    	{
    		socialMedia = new SocialMedia();
    		return socialMedia;
    	}
   	   
    	return socialMedia;
    }
    
    /**
     * Compares every pair of friends with different network types. Two copies keep the loops
     * independent, and because they share friends_list's order their indexes fetch the same users
     * from friends_list. Entries that GroupUser attaches are removed only after both loops finish,
     * so the lists being iterated never change. Each pair is seen from both sides, and the second
     * time GroupUser returns null because the pair is already linked.
     */
    private void GroupSameFriends()
    {
    	@SuppressWarnings("unchecked")
    	ArrayList<SocialMediaUser> otherList1 = (ArrayList<SocialMediaUser>)this.friends_list.clone();
    	@SuppressWarnings("unchecked")
    	ArrayList<SocialMediaUser> otherList2 = (ArrayList<SocialMediaUser>)this.friends_list.clone();
    	ArrayList<SocialMediaUser> removeList = new ArrayList<SocialMediaUser>();
    	SocialMediaUser groupedUser;
    	String firstName,lastName,username;
    	int indexOfUser,indexOfOtherUser;
    	
    	
    	for (SocialMediaUser user : otherList1)
    	{
    		// get current user attributes
    		firstName = user.FirstName;
    		lastName = user.LastName;
    		username = user.Username;
    		indexOfUser = otherList1.indexOf(user);
    		// now search for same users in other list
    		for (SocialMediaUser otherUser : otherList2)
    			// compare only users from different networks
    			if(user.NetworkType!=otherUser.NetworkType)
    			{
    				indexOfOtherUser = otherList2.indexOf(otherUser);
    			// compare first,last names or username, if empty then username
    				
    				if((otherUser.FirstName.equals("") && otherUser.LastName.equals("")) && (!otherUser.Username.equals("")))
    				{
    					// check if username is set of user, if not then check for matching chars
    					
    					if(!username.equals(""))
    					{
    						// When both sides have usernames they must be equal, and a match skips
    						// the name comparison below through continue.
    						if(otherUser.Username.equals(username))
    						{
    							groupedUser = GroupUser(this.friends_list.get(indexOfUser),this.friends_list.get(indexOfOtherUser));
    							if(groupedUser!=null)
    								removeList.add(groupedUser);
    							continue;
    						}
    					}
    					else
    					{
    						// With no username on this side, the other username must contain both
    						// names and differ in length from them together by at most two. For
    						// John and Smith, len is 9, so john.smith (10) matches and
    						// john_smith_1980 (15) does not.
    						String uname = otherUser.Username.toLowerCase();
    						if (uname.contains(firstName.toLowerCase()) && uname.contains(lastName.toLowerCase()))
    						{
    							// match the remaining chars
    							int len = firstName.length() + lastName.length();
    							if(Math.abs(uname.length()-len)<=2)
    							{
    								groupedUser = GroupUser(this.friends_list.get(indexOfUser),this.friends_list.get(indexOfOtherUser));
        							if(groupedUser!=null)
        								removeList.add(groupedUser);
        							continue;
    							}
    						}
    					}
    				}
    				// Reached when the username rules did not match; needs both names non-empty on
    				// this side and an exact, case-sensitive match of first and last names.
    				if(!firstName.equals("") && !lastName.equals(""))
    					if(otherUser.FirstName.equals(firstName) && otherUser.LastName.equals(lastName) )
    					{
    						groupedUser = GroupUser(this.friends_list.get(indexOfUser),this.friends_list.get(indexOfOtherUser));
							if(groupedUser!=null)
								removeList.add(groupedUser);
    					}
    			}
    	}
    	// now remove all selected users in removeList from friends_list
    	for(SocialMediaUser u : removeList)
    		this.friends_list.remove(u);
    }
    
    /**
     * Links only entries that are not yet linked. The entry whose NetworkType equals 1 keeps its
     * place, and the other becomes its secondNetworkInstance and is returned for removal. If
     * neither has type 1, nothing is linked and null is returned.
     */
    private SocialMediaUser GroupUser(SocialMediaUser user1,SocialMediaUser user2)
    {
    	SocialMediaUser groupedUser = null;
    	
    	// if either already has a secondNetworkInstance then must not combine them
    	if(user1.secondNetworkInstance!=null || user2.secondNetworkInstance!=null) return null;
    	
    	if(user1.NetworkType==1)
    	{
    		user1.secondNetworkInstance = user2;
    		groupedUser = user2;
    	}
    	else if(user2.NetworkType==1)
    	{
    		user2.secondNetworkInstance = user1;
    		groupedUser = user1;
    	}
    	
    	return groupedUser;
    }
    
    // Facebook API Methods
    private boolean LoadFacebookMedia()
    {
    	// Get own profile info
    	boolean result = true;
    	
    	// Loads the profile and friends only once; after a success, later calls return true
    	// without new requests.
    	if( FacebookLoaded == false)
		{
    		try
			{
				@SuppressWarnings("unused")
				AppModel model = AppModel.getAppModel();

				Bundle params = new Bundle();
				params.putString("fields", "id, name, first_name, last_name, gender, location, birthday, email, picture.type(square), work");
				String response =AppModel.getAppModel().facebook.request("me",params);
				// a refused token is answered with an error object, not an exception
				if(new JSONObject(response).has("error"))
					throw new Exception(response);

				// If the friends request fails after this point, me stays set while FacebookLoaded
				// stays false, and a later call repeats both requests.
				this.me = new SocialMediaUser(new JSONObject(response));
				this.me.NetworkType |= 1;
				
				// Clearing the bundle drops the profile fields before the friends fields are set.
				params.clear();

				params.putString("fields", "id, name, username, picture.type(square), work");
				response=AppModel.getAppModel().facebook.request("me/friends",params);

				// parse the obtained result
				JSONObject jsonObj = new JSONObject(response);

				// A missing or null data entry leaves the list unchanged and still counts as
				// success.
				if(!jsonObj.isNull("data"))
				{
					JSONArray jarrayFriends = jsonObj.getJSONArray("data");
					
					for(int i=0;i<jarrayFriends.length();i++)
					{	
						JSONObject joUser = jarrayFriends.getJSONObject(i);
						SocialMediaUser friend = new SocialMediaUser(joUser);
						// Assigns 1 outright, unlike the |= used for me and for LinkedIn contacts;
						// GroupUser relies on this value to choose the entry that stays in the
						// list.
						friend.NetworkType =  1;
				        this.friends_list.add(friend);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = false;
			}

    		if(result)
    			this.FacebookLoaded = true;
		}
    	
    	return result;
    }
    
    /**
     * Result handed to listeners: ResponseString holds the raw reply for a post and is empty for a
     * load, and ResponseData is null for every result built in this class.
     */
    public class AsyncTaskResult
    {
    	public final int RequestCode;
    	public final boolean TaskStatus;
    	public final String ResponseString;
    	public final Object ResponseData;
    	
    	public AsyncTaskResult(int req_code,boolean status,String response,Object otherData)
    	{
    		this.RequestCode = req_code;
    		this.TaskStatus = status;
    		this.ResponseString = response;
    		this.ResponseData = otherData;
    	}
    }
    
    /**
     * Runs one Facebook operation off the UI thread; each constructor calls execute, so building a
     * task starts it, and as with any AsyncTask this must happen on the main thread.
     */
    private class AsyncTask_SocialMedia extends AsyncTask<Object, Void, Boolean>
	{
    	private Activity caller;
		private Bundle fb_api_params;
		private String fb_api_request = "", response_string = "";
		private final int requestCode;
		private Object otherResponse;
		/**
		 * True only for the task that took the in-progress flag, so a task refused because another
		 * was running does not clear the flag the running task owns.
		 */
		private boolean ranWork;
		
		private AsyncTask_SocialMedia(Activity callerActivity,int REQ_CODE)
		{
			this.caller = callerActivity;
			this.requestCode = REQ_CODE;
			this.execute();
		}
		
		private AsyncTask_SocialMedia(Activity callerActivity,int REQ_CODE,String facebook_api_request,Bundle request_params)
		{
			this.caller = callerActivity;
			this.requestCode = REQ_CODE;
			this.fb_api_request = facebook_api_request;
			this.fb_api_params = request_params;
			this.execute();
		}

		@Override
		protected Boolean doInBackground(Object... param)
		{
			Boolean b;
			
			if(AsyncTaskInProgress == true)
				b= false;
			else
			{
				AsyncTaskInProgress = true;
				ranWork = true;
				// do the big work request here and then return result
				
				switch (this.requestCode)
				{
					case REQ_LOAD_FACEBOOK_MEDIA:
						boolean loaded = LoadFacebookMedia();
						if(loaded)
						{
							GroupSameFriends();
							b = true;
						}
						else
							b = false;
						break;
					case REQ_FACEBOOK_PRIVATE_POST:
						try
						{
							// The post counts as failed when the reply is null, empty or contains
							// the text error anywhere.
							this.response_string = AppModel.getAppModel().facebook.request(fb_api_request, fb_api_params, "POST");
							if(this.response_string!= null && !this.response_string.equals("") && !this.response_string.contains("error"))
								b = true;
							else
								b = false;		
						}
						catch(Exception e)
						{
							e.printStackTrace();
							b = false;
						}
						break;
					// Any other code, REQ_LOAD_LINKEDIN_MEDIA included, does no work and reports
					// false.
					default:
						b = false;
				}
			}
			
			return b;
		}

		@Override
        protected void onPostExecute(Boolean result)
        {
			// Runs on the main thread. Listeners are called first, then the caller if it
			// implements the interface, so a caller that is also registered gets the result twice.
			if(ranWork)
				AsyncTaskInProgress = false;
			// caller result
			AsyncTaskResult ar = new AsyncTaskResult(requestCode,result,response_string,otherResponse);
			
			if( listener != null )
			{
				for(SocialMediaEventListener l : listener)
					l.onSocialMediaAsyncTaskComplete(ar);
			}
			
			if(caller instanceof SocialMediaEventListener)
				((SocialMediaEventListener)caller).onSocialMediaAsyncTaskComplete(ar);
			
        }
	}
    
    /**
     * An activity passed as caller is notified without registering; other objects must register
     * through setEventListener.
     */
    public interface SocialMediaEventListener {
	    // Methods to be overriden in implementation
    	void onSocialMediaAsyncTaskComplete(SocialMedia.AsyncTaskResult ar);
	}
}
